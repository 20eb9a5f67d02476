package gw.raskleyka.pojo;

/**
 * Reply to the material count of a point.
 */
public class PointComment {
    /**
     * Set by Gson from the reply's count and comment keys.
     */
    private Integer count;
    private String comment;
}
