package com.dordaren.util;

import android.text.TextUtils;

import com.dordaren.Application;
import com.dordaren.model.Session;
import com.dordaren.rest.models.CartGroupModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps the number of items in the user's cart, shown on the cart icons. Callers set it from the
 * counts the server returns; the first getInstance() also asks the server for the current cart.
 */
public class CartManager {

    private static CartManager sInstance;

    private int mCartCount = 0;

    private CartManager() {
    }

    /**
     * The instance is created once; creating it refreshes the count from the server when a session
     * is open.
     */
    public static synchronized CartManager getInstance() {
        if (sInstance == null) {
            sInstance = new CartManager();
            sInstance.refreshCartCount();
        }
        return sInstance;
    }

    /**
     * Asks the server for the cart and keeps its count. Failures leave the count as it is. Only
     * with a stored token: a re-opened session (DispatchActivity) asks for the instance before
     * the sign-in answer's token is stored, and a request without a token is refused (401).
     */
    public void refreshCartCount() {
        if (TextUtils.isEmpty(Session.GetCurrentToken()) || Application.getRestClient() == null) {
            return;
        }
        Application.getRestClient().getCartService().getMyCart().enqueue(new Callback<CartGroupModel>() {
            @Override
            public void onResponse(Call<CartGroupModel> call, Response<CartGroupModel> response) {
                if (response.isSuccessful() && response.body() != null) {
                    setCartCount(response.body().cartCount);
                }
            }

            @Override
            public void onFailure(Call<CartGroupModel> call, Throwable t) {
            }
        });
    }

    /**
     * A negative count is kept as 0.
     */
    public void setCartCount(int cartCount) {
        mCartCount = Math.max(cartCount, 0);
    }

    public int getCartCount() {
        return mCartCount;
    }
}
