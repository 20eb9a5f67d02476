package gw.raskleyka.helpers;

/**
 * Has no members; nothing in the shown code uses it.
 */
public class SoundRecorderHelper {
    }
