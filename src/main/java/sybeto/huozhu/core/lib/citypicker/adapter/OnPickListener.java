package sybeto.huozhu.core.lib.citypicker.adapter;

import sybeto.huozhu.core.lib.citypicker.model.City;

public interface OnPickListener {
    /**
     * @param position the picked row, or -1 (data null) when the picker closed without a pick
     */
    void onPick(int position, City data);

    /**
     * The located-city row asks for a new location; answer with CityPicker.locateComplete.
     */
    void onLocate();
}
