/*
 * Displays one row of the people list, receiving its content from a PersonPresenter through the
 * PersonUI methods and reporting taps back to it. The constructor binds the views and makes the
 * whole row clickable. The presenter is attached afterwards with setPresenter, and taps that
 * arrive before that do nothing.
 */
package io.jibble.androidclient.cases.peoplelist;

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

public class PersonViewHolder extends RecyclerView.ViewHolder implements PersonUI {

    @BindView(R.id.personNameTextView)
    TextView personNameTextView;

    @BindView(R.id.personDescriptionTextView)
    TextView personDescriptionTextView;

    @BindView(R.id.personInitialsTextView)
    TextView personInitialsTextView;

    /**
     * The field name keeps its spelling, and the binding class assigns exactly this name.
     */
    @BindView(R.id.personStatusImageView)
    ImageView personStatusImagevView;

    @BindView(R.id.personImageView)
    ImageView personImageView;

    private PersonPresenter presenter;

    /**
     * Taken from the row view in the constructor; showImage returns early if it is null.
     */
    private Context context;

    public PersonViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        context = itemView.getContext();
        itemView.setOnClickListener((v) -> onItemClicked(v));
    }

    /**
     * Fills the image with the accent colour instead of hiding the view.
     */
    @Override
    public void hideImage() {
        personImageView.setImageResource(R.color.colorAccent);
    }

    @Override
    public void hideInitials() {
        personInitialsTextView.setVisibility(View.GONE);
    }

    @Override
    public void hideLastInOutDetails() {
        personDescriptionTextView.setVisibility(View.GONE);
    }

    private void notifyTapped() {
        if (presenter == null) {
            return;
        }
        // The fixed source label tells the presenter which screen the tap came from.
        presenter.tapped("people_list_fragment");
    }

    @Override
    public void showDetails(String details) {
        personDescriptionTextView.setText(details);
    }

    @Override
    public void showImage(String urlToImage) {
        if (context == null) {
            return;
        }
        // A non-empty URL is loaded and scaled with fit and centerCrop to the view's size, with
        // the placeholder shown until the image arrives. A null or empty URL loads only the
        // placeholder.
        if (urlToImage != null && urlToImage.length() > 0) {
            Picasso.get().load(urlToImage).fit().centerCrop().placeholder(R.drawable.placeholder).into(personImageView);
        } else {
            Picasso.get().load(R.drawable.placeholder).into(personImageView);
        }
    }

    @Override
    public void showInitials(String initials) {
        personInitialsTextView.setVisibility(View.VISIBLE);
        personInitialsTextView.setText(initials);
    }

    @Override
    public void showInOutStatus(boolean status) {
    }

    @Override
    public void showLastInOutDetails() {
        personDescriptionTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Status icons: loaded shows ic_done_all, loading shows ic_done, and unknown shows a
     * transparent colour.
     */
    @Override
    public void showLoadedStatus() {
        personStatusImagevView.setImageResource(R.drawable.ic_done_all);
    }

    @Override
    public void showLoadingStatus() {
        personStatusImagevView.setImageResource(R.drawable.ic_done);
    }

    @Override
    public void showName(String name) {
        personNameTextView.setText(name);
    }

    @Override
    public void showUnknownStatus() {
        personStatusImagevView.setImageResource(R.color.transparentColor);
    }

    private void onItemClicked(View view) {
        notifyTapped();
    }

    /**
     * Called after construction; until it is called, taps on the row do nothing.
     */
    public void setPresenter(PersonPresenter presenter) {
        this.presenter = presenter;
    }

}
