/**
 * Callback from TextInput: a saved flag, plus the text or null.
 */
interface TextInputReturn {
    void returnText(boolean bSaved, String msg);
}
