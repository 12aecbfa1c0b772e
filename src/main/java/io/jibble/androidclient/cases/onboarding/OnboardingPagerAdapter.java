/*
 * Supplies one onboarding card per page item to the view pager and also acts as the card UI the
 * presenter writes to. Each new page is inflated, added to the container and bound to this
 * adapter's fields. The presenter is then pointed at this adapter and asked to load that page, so
 * the show methods fill whichever card was bound most recently.
 */
package io.jibble.androidclient.cases.onboarding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.PagerAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import io.jibble.androidclient.App;
import io.jibble.androidclient.R;
import io.jibble.core.jibbleframework.helpers.ImageProcessingService;
import io.jibble.core.jibbleframework.interfaces.OnboardingCardUI;
import io.jibble.core.jibbleframework.interfaces.OnboardingPresenter;

public class OnboardingPagerAdapter extends PagerAdapter implements OnboardingCardUI {

    private OnboardingPresenter presenter;
    private ImageProcessingService imageService;

    @BindView(R.id.onboarding_card_container)
    ConstraintLayout onboardingCardContainer;
    @BindView(R.id.tv_onboarding_title)
    TextView tvOnboardingTitle;
    @BindView(R.id.tv_onboarding_info)
    TextView tvOnboardingInfo;
    @BindView(R.id.iv_onboarding_image)
    ImageView ivOnboardingImage;

    public OnboardingPagerAdapter(OnboardingPresenter presenter) {
        this.presenter = presenter;
        imageService = new ImageProcessingService();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) App.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_onboarding_card, container, false);
        container.addView(view);
        // Binding must come before loadDataForPage: the fields are rebound to each new card, and
        // without this the show methods would write into the previously created page.
        ButterKnife.bind(this, view);
        presenter.setCardUI(this);
        presenter.loadDataForPage(position);
        // The inflated view itself is the page key, which is why isViewFromObject compares by
        // identity and destroyItem can cast it back to a View.
        return view;
    }

    @Override
    public int getCount() {
        return presenter.getPageItems().size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void showBackgroundColor(int color) {
        onboardingCardContainer.setBackgroundColor(color);
    }

    @Override
    public void showDescription(String description) {
        tvOnboardingInfo.setText(description);
    }

    @Override
    public void showImageResource(int imageResourceId) {
        // fit defers loading until the image view is measured and then scales the image to its
        // bounds.
        Picasso.get().load(imageResourceId).fit().into(ivOnboardingImage);
    }

    @Override
    public void showTitle(String title) {
        tvOnboardingTitle.setText(title);
    }
}
