/*
 * Keeps the picker's settings and location state in one process-wide instance, which the dialog
 * fragment reads every time it builds its view. Because of this, settings carry over between shows
 * until they are set again. show() adds a PickerFragment under a fixed tag, and locateComplete
 * finds that fragment by the same tag to refresh its located row. A pick reports its row and city
 * to the listener; a dismissal without a pick reports -1 and null.
 */
package sybeto.huozhu.core.lib.citypicker;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import sybeto.huozhu.core.R;
import sybeto.huozhu.core.lib.citypicker.adapter.OnPickListener;
import sybeto.huozhu.core.lib.citypicker.model.City;
import sybeto.huozhu.core.lib.citypicker.model.LocatedCity;
import sybeto.huozhu.core.utils.ScreenUtils;
import sybeto.huozhu.core.utils.StringUtils;

/**
 * City picker: a full-screen dialog with the located city, the hot cities and the bundled cities
 * (assets/cities.json). Set it up with the setters, then show().
 */
public class CityPicker {
    /**
     * Three distinct locate states; locateState holds one of them. Only SUCCESS, together with a
     * named city, counts as located.
     */
    public static final int LOCATING = 123;
    public static final int SUCCESS = 132;
    public static final int FAILURE = 321;
    private static final String TAG = "CityPicker";
    /**
     * Created on the first getInstance and kept for the life of the process, so values set on it
     * outlive each dialog.
     */
    private static CityPicker instance;

    /**
     * Weak, so the singleton does not keep the FragmentManager alive. Once it has been collected,
     * show and locateComplete quietly do nothing.
     */
    private WeakReference<FragmentManager> fragmentManager;
    private boolean enableAnimation;
    private int animationStyle;
    private LocatedCity locatedCity;
    private int locateState;
    private boolean showPriceCity;
    private List<City> hotCities = new ArrayList<>();
    private OnPickListener listener;

    public static CityPicker getInstance() {
        if (instance == null) {
            instance = new CityPicker();
        }
        return instance;
    }

    public CityPicker setFragmentManager(FragmentManager fm) {
        fragmentManager = new WeakReference<>(fm);
        return this;
    }

    public CityPicker enableAnimation(boolean enable) {
        enableAnimation = enable;
        return this;
    }

    public CityPicker setAnimationStyle(int style) {
        animationStyle = style;
        return this;
    }

    public CityPicker setLocatedCity(LocatedCity city) {
        locatedCity = city;
        // A null city means LOCATING. The row then shows the locating text, and the dialog starts
        // locating when it is built.
        locateState = city == null ? LOCATING : SUCCESS;
        return this;
    }

    /**
     * true: the list holds only the cities that have rates ("price" in cities.json).
     */
    public CityPicker setShowPriceCity(boolean show) {
        showPriceCity = show;
        return this;
    }

    public CityPicker setHotCities(List<City> cities) {
        // Null becomes an empty list, which keeps the hot section hidden.
        hotCities = cities == null ? new ArrayList<City>() : cities;
        return this;
    }

    public CityPicker setOnPickListener(OnPickListener l) {
        listener = l;
        return this;
    }

    public void show() {
        // If no manager was set, or it has been collected, nothing is shown and the listener is
        // never called.
        FragmentManager fm = fragmentManager == null ? null : fragmentManager.get();
        if (fm != null) {
            new PickerFragment().show(fm, TAG);
        }
    }

    /**
     * The answer to onLocate(): the state is LOCATING, SUCCESS or FAILURE.
     */
    public void locateComplete(LocatedCity city, int state) {
        locatedCity = city;
        locateState = state;
        FragmentManager fm = fragmentManager == null ? null : fragmentManager.get();
        // When no dialog is showing, the new state is only stored and takes effect at the next
        // show.
        Fragment f = fm == null ? null : fm.findFragmentByTag(TAG);
        if (f instanceof PickerFragment) {
            ((PickerFragment) f).showLocated();
        }
    }

    private boolean isLocated() {
        // Example: state SUCCESS with an empty name is not located, and since the state is not
        // LOCATING either, the row shows the failure text.
        return locateState == SUCCESS && locatedCity != null && !StringUtils.isEmpty(locatedCity.getCity_name());
    }

    public static class PickerFragment extends DialogFragment {
        /**
         * Taken at construction, so every fragment reads and writes the one shared picker.
         */
        private final CityPicker picker = getInstance();
        private TextView located;
        private boolean picked;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The theme is set in onCreate, before onCreateDialog builds the dialog with it.
            setStyle(STYLE_NORMAL, R.style.DefaultCityPickerTheme);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            if (picker.enableAnimation) {
                // An animation style of 0 falls back to the picker's theme style.
                dialog.getWindow().setWindowAnimations(picker.animationStyle != 0
                        ? picker.animationStyle : R.style.DefaultCityPickerTheme);
            }
            return dialog;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View root = inflater.inflate(R.layout.cp_dialog_city_picker, container, false);
            root.findViewById(R.id.cp_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            located = root.findViewById(R.id.cp_located);
            located.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (picker.isLocated()) {
                        // A located row picks the located city as position 0. Otherwise the tap
                        // asks for a new fix instead of picking.
                        pick(0, picker.locatedCity);
                    } else {
                        locate();
                    }
                }
            });

            LinearLayout hot = root.findViewById(R.id.cp_hot_list);
            int gap = ScreenUtils.dip2px(getContext(), 8);
            for (int i = 0; i < picker.hotCities.size(); i++) {
                final int position = i;
                // Inflated against hot without attaching, so getLayoutParams returns LinearLayout
                // params, which addView then reuses with the 8 dp right margin.
                TextView item = (TextView) inflater.inflate(R.layout.cp_item_hot, hot, false);
                item.setText(picker.hotCities.get(i).getCity_name());
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is a final copy of i, so each item reports its own index into
                        // hotCities.
                        pick(position, picker.hotCities.get(position));
                    }
                });
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) item.getLayoutParams();
                lp.rightMargin = gap;
                hot.addView(item, lp);
            }
            // An empty hot list hides both the title and the scroll row.
            int hotVisibility = picker.hotCities.isEmpty() ? View.GONE : View.VISIBLE;
            root.findViewById(R.id.cp_hot_title).setVisibility(hotVisibility);
            root.findViewById(R.id.cp_hot_scroll).setVisibility(hotVisibility);

            // Read from the assets again every time the view is created.
            final List<City> cities = loadCities(picker.showPriceCity);
            List<String> names = new ArrayList<>();
            for (City c : cities) {
                names.add(c.getCity_name());
            }
            ListView list = root.findViewById(R.id.cp_city_list);
            list.setAdapter(new ArrayAdapter<>(getContext(), R.layout.cp_item_city, names));
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // names was built in the same order as cities, so the list position indexes
                    // cities directly.
                    pick(position, cities.get(position));
                }
            });

            // Sets the row text from the current state before any locating begins.
            showLocated();
            // No located city yet: start locating, as the row says.
            if (picker.locatedCity == null) {
                locate();
            }
            return root;
        }

        private void locate() {
            // LOCATING is set before the listener is called, so an answer that onLocate delivers
            // at once through locateComplete is not overwritten.
            picker.locateState = LOCATING;
            showLocated();
            if (picker.listener != null) {
                picker.listener.onLocate();
            }
        }

        void showLocated() {
            // located is null until onCreateView has run, so an early locateComplete only stores
            // its state.
            if (located == null) {
                return;
            }
            if (picker.isLocated()) {
                located.setText(picker.locatedCity.getCity_name());
            } else {
                located.setText(picker.locateState == LOCATING ? "正在定位…" : "定位失败");
            }
        }

        private void pick(int position, City city) {
            // Set before dismiss, so onDismiss does not also report -1 after the pick.
            picked = true;
            if (picker.listener != null) {
                picker.listener.onPick(position, city);
            }
            dismiss();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            if (!picked) {
                // Set here too, so a repeated dismissal does not report a second -1.
                picked = true;
                if (picker.listener != null) {
                    picker.listener.onPick(-1, null);
                }
            }
        }

        /**
         * The bundled list: [{"name","adcode","price"}]; price marks a city that has rates.
         */
        private List<City> loadCities(boolean onlyPriceCities) {
            List<City> cities = new ArrayList<>();
            try (Reader reader = new InputStreamReader(getContext().getAssets().open("cities.json"), "UTF-8")) {
                for (JsonElement e : new JsonParser().parse(reader).getAsJsonArray()) {
                    JsonObject o = e.getAsJsonObject();
                    // With filtering on, a city needs a "price" that is true. Example:
                    // {"name":"A","adcode":"1","price":true} is kept, while an entry with no
                    // "price" or price false is skipped. With filtering off, every entry is kept.
                    if (!onlyPriceCities || (o.has("price") && o.get("price").getAsBoolean())) {
                        cities.add(new City(o.get("name").getAsString(), o.get("adcode").getAsString()));
                    }
                }
            } catch (Exception e) {
                // On any failure (a missing asset, bad JSON, an entry without name or adcode), the
                // cities read so far are returned and the rest are dropped.
                e.printStackTrace();
            }
            return cities;
        }
    }
}
