/* Stand-in for the CountryPicker library (com.ybs.countrypicker, not served by any registry):
 * what CountryPicker calls when the user picks a country. */
package com.ybs.countrypicker;

public interface CountryPickerListener {
    void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID);
}
