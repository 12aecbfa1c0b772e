/*
 * Shows one person row of the who-is-in/out list as a PersonUI, filling its name, details,
 * initials, photo and in/out status when a PersonPresenter calls the show and hide methods. The
 * constructor binds the views and sets a click listener on the whole row. The presenter is
 * supplied afterwards through setPresenter, and a tap that arrives before then is ignored. Photos
 * load through Picasso into the image view.
 */
package io.jibble.androidclient.cases.home;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import io.jibble.androidclient.R;
import io.jibble.core.jibbleframework.interfaces.PersonUI;
import io.jibble.core.jibbleframework.presenters.PersonPresenter;

public class WhoIsInOutViewHolder extends RecyclerView.ViewHolder implements PersonUI {

    @BindView(R.id.personNameTextView)
    TextView personNameTextView;
    @BindView(R.id.personDescriptionTextView)
    TextView personDescriptionTextView;
    @BindView(R.id.personInitialsTextView)
    TextView personInitialsTextView;
    @BindView(R.id.personStatusImageView)
    ImageView personStatusImageView;
    @BindView(R.id.personImageView)
    ImageView personImageView;
    /**
     * Taken from the item view at construction; showImage returns early while it is null.
     */
    private Context context;

    private void onTapped() {
        if (presenter == null) {
            return;
        }
        // The tap is reported with the fixed string "home_fragment".
        presenter.tapped("home_fragment");
    }

    private PersonPresenter presenter;

    public WhoIsInOutViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
        context = view.getContext();
        view.setOnClickListener(this::onItemClick);
    }

    /**
     * The loading and loaded states have no visual effect on this row.
     */
    @Override
    public void showLoadingStatus() {

    }

    @Override
    public void showLoadedStatus() {

    }

    @Override
    public void showName(String name) {
        personNameTextView.setText(name);
    }

    @Override
    public void showDetails(String details) {
        personDescriptionTextView.setText(details);
    }

    @Override
    public void showImage(String url) {
        if (context == null) {
            return;
        }
        // A null or empty URL loads only the placeholder drawable, with no fit or crop; any other
        // URL is fitted and center-cropped, with the placeholder shown until the image arrives.
        if (url == null || url.length() <= 0) {
            Picasso.get()
                    .load(R.drawable.placeholder)
                    .into(personImageView);
        } else {
            Picasso.get()
                    .load(url)
                    .fit()
                    .centerCrop()
                    .placeholder(R.drawable.placeholder)
                    .into(personImageView);
        }
    }

    @Override
    public void showInitials(String initials) {
        personInitialsTextView.setVisibility(View.VISIBLE);
        personInitialsTextView.setText(initials);
    }

    @Override
    public void showInOutStatus(boolean didSignIn) {
        personStatusImageView.setVisibility(View.VISIBLE);
        if (didSignIn) {
            personStatusImageView.setImageResource(R.drawable.who_is_in_dot);
        } else {
            personStatusImageView.setImageResource(R.drawable.who_is_out_dot);
        }
    }

    @Override
    public void showUnknownStatus() {
        // INVISIBLE keeps the dot's space in the row, unlike the GONE used for initials and
        // details.
        personStatusImageView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showLastInOutDetails() {
        personDescriptionTextView.setVisibility(View.VISIBLE);

    }

    @Override
    public void hideLastInOutDetails() {
        personDescriptionTextView.setVisibility(View.GONE);
    }

    @Override
    public void hideInitials() {
        personInitialsTextView.setVisibility(View.GONE);
    }

    @Override
    public void hideImage() {
        // Replaces the photo with the colorAccent color resource rather than hiding the view.
        personImageView.setImageResource(R.color.colorAccent);
    }

    private void onItemClick(final View view) {
        onTapped();
    }

    /**
     * Replaces any earlier presenter; only the latest one receives taps.
     */
    public void setPresenter(PersonPresenter presenter) {
        this.presenter = presenter;
    }
}
