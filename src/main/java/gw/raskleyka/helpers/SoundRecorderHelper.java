/*
 * Declares a helper class that has no fields or methods.
 */
package gw.raskleyka.helpers;

public class SoundRecorderHelper {
    }
