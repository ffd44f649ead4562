/*
 * Holds a user's name and image string; the empty constructor and matching getters and setters let
 * a bean-style mapper create and read it.
 */
package nkr.com.cactuscoin.model;

public class User {

    String name;
    String image;

    public User() {
    }

    public User(String name, String image) {
        this.name = name;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
