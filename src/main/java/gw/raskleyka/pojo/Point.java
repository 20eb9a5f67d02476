package gw.raskleyka.pojo;

/**
 * Reply to a new or confirmed control point; address is null when none was detected.
 */
public class Point {
    /**
     * The JSON key point carries the point's id.
     */
    private Long point;
    private String address;

    public Long getPoint() {
        return point;
    }

    public String getAddress() {
        return address;
    }
}
