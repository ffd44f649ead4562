/*
 * A data holder that Firebase's class mapping fills through the public no-argument constructor and
 * the setters, then reads through the getters.
 */
package nkr.com.cactuscoin.model;

/**
 * A reward from rewards/<key>. Accessor names give the mapped keys tag, title, sub_title and
 * image_url.
 */
public class Reward {

    int tag;
    String title;
    String subTitle;
    String imageUrl;

    public Reward() {
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The getter and setter keep the underscore, so the mapped key is sub_title rather than the
     * field name.
     */
    public String getSub_title() {
        return subTitle;
    }

    public void setSub_title(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getImage_url() {
        return imageUrl;
    }

    public void setImage_url(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
