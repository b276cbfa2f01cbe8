/**
 * Callback receiving a ConfirmPromptFrame answer: true for Yes, false otherwise.
 */
interface ConfirmPromptReturn {

  public void returnConfirm( boolean confirm );

}
