/*
 * Shows products as swipeable cards. The delete, edit and publish buttons and each swipe's full
 * open and close are reported to one listener with the row position. The adapter keeps its own
 * list, filled by setProductLists, which does not notify the adapter. Binding formats prices in
 * euros with two decimals, works out the discounted price and a percentage label from the discount
 * fraction, and loads the picture with Picasso.
 */
package com.dordaren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.dordaren.consumer.R;
import com.dordaren.rest.models.ProductModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ProductAdapter extends RecyclerSwipeAdapter<ProductAdapter.ProductViewHolder>
{
    // FIELDS
    private Context mContext;
    /**
     * The adapter owns this list. setProductLists replaces its contents, and getProductList
     * returns this same instance.
     */
    private final List<ProductModel> productLists = new ArrayList<>();
    private ProductAdapterInterface mListener;

    // INTERFACE
    public interface ProductAdapterInterface{
        void onProductDeleteClick(View view, int position);
        void onProductEditClick(View view, int position);
        void onProductPublishClick(View view, int position);
        void onProductSwipedOff(SwipeLayout layout, int position);
        void onProductSwipedOn(SwipeLayout layout, int position);
    }

    // CONSTRUCTORS
    public ProductAdapter(Context context, ProductAdapterInterface listener)
    {
        this.mContext = context;
        this.mListener = listener;
    }

    // GETTERS AND SETTERS
    public void setProductLists(List<ProductModel> list)
    {
        // Copies the entries, so later changes to the caller's list do not reach the adapter.
        productLists.clear();
        productLists.addAll(list);
    }

    // METHODS

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProductViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_products_business, parent, false));
    }

    @Override
    public int getItemCount() {
        return productLists.size();
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, final int position) {
        ProductModel productCurrentItem = productLists.get(position);

        holder.name.setText(productCurrentItem.name);

        // The original price is struck through; 12.5 shows as 12.50€, with the decimal separator
        // taken from the default locale.
        holder.price.setText(String.format("%.2f€", productCurrentItem.price));
        holder.price.getPaint().setStrikeThruText(true);

        // discount is a fraction of the price: a price of 10 with a discount of 0.25 gives 10 -
        // 2.5 = 7.50€.
        float calculFinalPrice = productCurrentItem.price
                - (productCurrentItem.discount * productCurrentItem.price);
        holder.finalPrice.setText(String.format("%.2f€", calculFinalPrice));

        // The percentage is negated and rounded, so a discount of 0.25 shows as -25%.
        float calculDiscountPercentage = productCurrentItem.discount * 100 * -1.0f;
        holder.discount.setText(String.valueOf(Math.round(calculDiscountPercentage)) + "%");

        // Removes the listener added on this holder's previous bind before adding a new one. A
        // recycled row then reports only its current position.
        if (holder.swipeListener != null)
            holder.swipeLayout.removeSwipeListener(holder.swipeListener);
        // Only a full open and a full close are forwarded; the other swipe callbacks do nothing.
        holder.swipeListener = new SwipeLayout.SwipeListener() {
            @Override
            public void onStartOpen(SwipeLayout layout) {

            }

            @Override
            public void onOpen(SwipeLayout layout) {
                mListener.onProductSwipedOn(layout, position);
            }

            @Override
            public void onStartClose(SwipeLayout layout) {

            }

            @Override
            public void onClose(SwipeLayout layout) {
                mListener.onProductSwipedOff(layout, position);
            }

            @Override
            public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {

            }

            @Override
            public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {

            }
        };
        holder.swipeLayout.addSwipeListener(holder.swipeListener);

        Picasso.with(mContext).load(productCurrentItem.picture).into(holder.picture);
    }

    public List<ProductModel> getProductList()
    {
        return productLists;
    }

    /**
     * Tells the swipe adapter the id of the swipe layout in each row.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe_layout;
    }

    /**
     * Inner class, so clicks reach the adapter's listener. getAdapterPosition gives the row's
     * position at the moment of the click.
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        @BindView(R.id.background_product_cardview) ImageView picture;
        @BindView(R.id.name_product_cv) TextView name;
        @BindView(R.id.discount_product_cv) TextView discount;
        @BindView(R.id.description_with_reduction_product_cv) TextView finalPrice;
        @BindView(R.id.description_without_reduction_product_cv) TextView price;
        @BindView(R.id.swipe_layout) SwipeLayout swipeLayout;
        @BindView(R.id.delete_product_button) View deleteButton;
        @BindView(R.id.edit_product_button) View editButton;
        @BindView(R.id.button_publish_product) Button publishButton;
        /**
         * The swipe listener attached to this holder's layout, kept so the next bind can remove
         * it.
         */
        SwipeLayout.SwipeListener swipeListener;

        public ProductViewHolder(View v)
        {
            super(v);
            // Must run before the click listeners are set, because the button fields stay null
            // until binding fills them.
            ButterKnife.bind(this, v);

            deleteButton.setOnClickListener(this);
            editButton.setOnClickListener(this);
            publishButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.delete_product_button)
                mListener.onProductDeleteClick(v, getAdapterPosition());
            else if(v.getId() == R.id.edit_product_button)
                mListener.onProductEditClick(v, getAdapterPosition());
            else if(v.getId() == R.id.button_publish_product)
                mListener.onProductPublishClick(v, getAdapterPosition());
        }
    }
}
