package gw.raskleyka;

/**
 * Implemented by the activity that shows MaterialDialogFragment; receives the entered texts.
 */
public interface ISendSelected {
    /**
     * Both are the raw field texts, possibly empty. Nothing is parsed here.
     */
    void onSendSelected(String materialCount, String comment);
}
