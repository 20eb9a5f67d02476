package gw.raskleyka.pojo;

/**
 * Reply to an uploaded photo.
 */
public class Photo {
    /**
     * Set by Gson from the reply's id and point keys.
     */
    private Long id;
    private Long point;
}
