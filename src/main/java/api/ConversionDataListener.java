package api;

import entity.ConversionData;

/**
 * Hears the install's conversion (attribution) data when it is known.
 */
public interface ConversionDataListener {

    void onConversionData(ConversionData conversionData);
}
