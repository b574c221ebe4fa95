/*
 * Lists the recipes handed to newInstance, one row per recipe with its name and its ingredients on
 * one line. The list is bound once, when the view is created, from the recipes field.
 */
package t2d.wyb.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import java.util.List;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

import t2d.wyb.R;
import t2d.wyb.models.Recipe;

/**
 * One page of the recipes screen: each recipe's name with its ingredients.
 */
public class RecipesTabFragment extends RoboFragment {

    @InjectView(R.id.root_view) private ViewGroup rootView;
    @InjectView(R.id.recipe_list) private ListView recipeListView;

    private List<Recipe> recipes;

    /**
     * The recipes are held only in a field, not in the arguments bundle.
     */
    public static RecipesTabFragment newInstance(List<Recipe> recipes) {
        RecipesTabFragment fragment = new RecipesTabFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        fragment.recipes = recipes;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recipes_tab, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initGui();
    }

    private void initGui() {
        // The adapter wraps the recipes list itself. Layout 0 is never inflated, since getView
        // builds each row from recipe_list_item.
        recipeListView.setAdapter(new ArrayAdapter<Recipe>(getActivity(), 0, recipes) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows scrolled out of sight come back as convertView and are refilled rather than
                // inflated again.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.recipe_list_item, parent, false);
                }
                Recipe recipe = getItem(position);
                ((TextView) convertView.findViewById(R.id.title)).setText(recipe.getName());
                ((TextView) convertView.findViewById(R.id.details)).setText(StringUtils.join(recipe.getIngredients(), ", "));
                return convertView;
            }
        });
    }
}
