/*
 * A Realm object for one logged drink: its category, image resources, content, name and time. Id,
 * category, normal image and content are only ever written here; the selected image, name and time
 * can also be read back.
 */
package t2d.wyb.models.persistent;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

/**
 * A drink the user logged, kept on the phone.
 */
public class DrinkConsumed extends RealmObject {

    /**
     * Primary key, so each stored drink needs an id of its own.
     */
    @PrimaryKey
    private long id;
    private int cat;
    private int imgRes;
    private int imgResSelected;
    private double content;
    private String name;
    private Date consumedAt;

    public void setId(long id) {
        this.id = id;
    }

    public void setCat(int cat) {
        this.cat = cat;
    }

    public void setImgRes(int imgRes) {
        this.imgRes = imgRes;
    }

    public int getImgResSelected() {
        return imgResSelected;
    }

    public void setImgResSelected(int imgResSelected) {
        this.imgResSelected = imgResSelected;
    }

    public void setContent(double content) {
        this.content = content;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getConsumedAt() {
        return consumedAt;
    }

    public void setConsumedAt(Date consumedAt) {
        this.consumedAt = consumedAt;
    }
}
