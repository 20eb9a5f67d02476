package gw.raskleyka.pojo;

/**
 * Reply to the login request.
 */
public class User {
    private String username;
}
