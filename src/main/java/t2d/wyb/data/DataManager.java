/*
 * Estimates blood alcohol content (BAC) and keeps a process-wide list of groups. addDrink computes
 * one drink's share from the current user's sex and weight, less decay since it was drunk. It adds
 * that to the level getAdjustedBac reports now, stores the drink and a BacRecord in one Realm
 * transaction, then saves the new level and time in shared preferences. getAdjustedBac decays from
 * that saved pair, so each addDrink resets the baseline later readings start from.
 */
package t2d.wyb.data;

import android.content.Context;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Date;

import t2d.wyb.fragments.AddDrinkFragment;
import t2d.wyb.models.Group;
import t2d.wyb.models.User;
import t2d.wyb.models.persistent.BacRecord;
import t2d.wyb.models.persistent.DrinkConsumed;
import t2d.wyb.utils.SharedPreferenceRepository;

public class DataManager {

    /**
     * Created lazily by me() on first use and kept for the life of the process.
     */
    private static DataManager instance;
    private ArrayList<Group> groupList = new ArrayList<>();

    private static DataManager me() {
        if(instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    public static void addGroup(Group group) {
        // Appends without any duplicate check.
        me().groupList.add(group);
    }

    public static void addDrink(Context context, AddDrinkFragment.Drink drink, Date consumedAt) {

        final User cUser = User.getCurrentUser();
        final double bodyWaterRatio;
        if (cUser.getIsMale()) {
            bodyWaterRatio = 0.58;
        }
        else {
            bodyWaterRatio = 0.49;
        }
        double bodyWeight = cUser.getWeight();
        double amountOfH2OInBody = bodyWeight * bodyWaterRatio * 1000.0;
        double gmEtohpermlBH20 = 23.36 / amountOfH2OInBody;
        double gmEtohper100mlBlood = gmEtohpermlBH20 * 0.806 * 100.0;

        // Worked example: an 80 kg male gives 80 × 0.58 × 1000 = 46400, and 23.36 / 46400 × 0.806
        // × 100 ≈ 0.0406. A 12oz beer (content 0.6) therefore adds about 0.0243 before decay.
        double instantBAC = (gmEtohper100mlBlood * drink.content);

        long now = new Date().getTime();
        // The millisecond difference is divided as a long, so it is cut to whole seconds before
        // becoming a double.
        double consumedSecondsAgo = (now - consumedAt.getTime()) / 1000;
        double consumedMinutesAgo = (consumedSecondsAgo / 60.0);
        double consumedHoursAgo = (consumedMinutesAgo / 60.0);
        // Decay here is 0.012 per hour, while getAdjustedBac uses 0.015. The 0.0243 beer logged
        // two hours ago loses 0.024 and adds about 0.0003; once decay exceeds the drink's share,
        // it adds 0.
        double elapsedBAC = 0.012 * consumedHoursAgo;

        double bacToAdd;
        if ((instantBAC - elapsedBAC) > 0) {
            bacToAdd = instantBAC - elapsedBAC;
        } else {
            bacToAdd = 0.0;
        }

        Realm realm = Realm.getInstance(context);
        realm.beginTransaction();
        DrinkConsumed drinkConsumed = new DrinkConsumed();
        drinkConsumed.setCat(drink.cat);
        drinkConsumed.setImgRes(drink.imgRes);
        drinkConsumed.setImgResSelected(drink.imgResSelected);
        drinkConsumed.setContent(drink.content);
        drinkConsumed.setName(drink.name);
        drinkConsumed.setConsumedAt(consumedAt);
        drinkConsumed.setId(new Date().getTime());

        // This runs before the preferences are rewritten below, so it is the previous level
        // decayed to now.
        double newBac = getAdjustedBac(context) + bacToAdd;

        BacRecord bacRecord = new BacRecord();
        bacRecord.setBacLevel(newBac);
        bacRecord.setCreatedAt(new Date());
        bacRecord.setId(new Date().getTime());

        realm.copyToRealmOrUpdate(drinkConsumed);
        realm.copyToRealmOrUpdate(bacRecord);
        realm.commitTransaction();
        realm.close();

        SharedPreferenceRepository.writeDouble(context, SharedPreferenceRepository.BAC_LEVEL, newBac);
        SharedPreferenceRepository.writeLong(context, SharedPreferenceRepository.BAC_UDPATED_AT, new Date().getTime());
    }

    public static double getAdjustedBac(Context context) {
        double lastBac = SharedPreferenceRepository.readDouble(context, SharedPreferenceRepository.BAC_LEVEL);
        long lastTimeUpdate = SharedPreferenceRepository.readLong(context, SharedPreferenceRepository.BAC_UDPATED_AT);
        // A stored time of 0 is treated as 100 hours ago. That decays by 1.5, so any saved level
        // up to 1.5 reads as 0.
        if (lastTimeUpdate == 0) {
            lastTimeUpdate = new Date().getTime() - 100*60*60*1000;
        }

        long now = new Date().getTime();

        double consumedSecondsAgo = (now - lastTimeUpdate) / 1000;
        double consumedMinutesAgo = (consumedSecondsAgo / 60.0);
        double consumedHoursAgo = (consumedMinutesAgo / 60.0);
        double elapsedBAC = 0.015 * consumedHoursAgo;

        // Example: 0.08 saved two hours ago gives 0.08 − 0.03 = 0.05, and negative results clamp
        // to 0.
        double newBAC = lastBac - elapsedBAC;
        if (newBAC < 0)
            newBAC = 0;

        return newBAC;
    }

}
