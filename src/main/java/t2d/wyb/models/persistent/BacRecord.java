package t2d.wyb.models.persistent;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

/**
 * The BAC level right after a drink was logged, kept on the phone for the timeline.
 */
public class BacRecord extends RealmObject {

    @PrimaryKey
    private long id;
    private double bacLevel;
    private Date createdAt;

    public void setId(long id) {
        this.id = id;
    }

    public double getBacLevel() {
        return bacLevel;
    }

    public void setBacLevel(double bacLevel) {
        this.bacLevel = bacLevel;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }
}
