/*
 * Maps the Parse "Recipe" class to reads of its name, type and ingredient list; each getter yields
 * null when the row lacks that field.
 */
package t2d.wyb.models;

import com.parse.ParseClassName;
import com.parse.ParseObject;

import java.util.List;

/**
 * Recipes.
 */

@ParseClassName("Recipe")
public class Recipe extends ParseObject {
    public String getName() {
        return has("name") ? getString("name") : null;
    }

    public String getType() {
        return has("type") ? getString("type") : null;
    }

    public List<String> getIngredients() {
        return has("ingredients") ? getList("ingredients") : null;
    }

}
