package api;

import java.util.List;

/**
 * Hears the store's product list with prices in the player's currency.
 */
public interface LocaleCurrencyListener {

    void onLocaleCurrency(List productList);
}
