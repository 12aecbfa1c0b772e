/*
 * Builds and shows the owners' onboarding pages the same way as the members flow, using the owner
 * resource arrays. createData turns the title, description and image arrays into page items, and
 * loadDataForPage shows one on a card UI. When first assigned on a non-tablet device, it hands the
 * UI over to a members presenter instead. Skipping records that onboarding was displayed before
 * closing.
 */
package io.jibble.core.jibbleframework.presenters;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;

import io.jibble.core.jibbleframework.domain.OnboardingPageItem;
import io.jibble.core.jibbleframework.interfaces.OnboardingCardUI;
import io.jibble.core.jibbleframework.interfaces.OnboardingPresenter;
import io.jibble.core.jibbleframework.interfaces.OnboardingUI;
import io.jibble.core.jibbleframework.service.DeviceService;
import io.jibble.core.jibbleframework.service.LoadFromResourcesService;
import io.jibble.core.jibbleframework.service.UserDefaults;

import java.util.ArrayList;
import java.util.List;

public class OnboardingOwnersPresenter implements OnboardingPresenter {

    private Context context;

    public OnboardingUI UI;
    public OnboardingCardUI cardUI;

    private List<OnboardingPageItem> pageItems;
    private String[] titlesArray;
    private String[] descriptionsArray;
    private TypedArray imagesArray;

    public LoadFromResourcesService resourcesService = new LoadFromResourcesService();
    public UserDefaults userDefaults = new UserDefaults();
    public DeviceService deviceService = new DeviceService();

    // IMAGES & DESCRIPTIONS

    private String getDescription(int position) {
        // Unlike the members flow, every description gets the suffix: the escaped one on Android N
        // and later, " :)" on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return descriptionsArray[position] + " \ud83d\ude42";
        } else {
            return descriptionsArray[position] + " :)";
        }
    }

    // Load Data

    private void getResourceArrays() {
        titlesArray = resourcesService.loadOnboardingOwnerTitles(context);
        descriptionsArray = resourcesService.loadOnboardingOwnerDescriptions(context);
        imagesArray = resourcesService.loadOnboardingOwnerImages(context);
    }

    // Presenter

    public void createPageItems() {
        getResourceArrays();
        List<OnboardingPageItem> pageItemList = new ArrayList<>();

        // Descriptions and images are indexed with the same i as the titles, so both arrays need
        // at least as many entries; a missing image resource yields 0.
        for (int i = 0; i < titlesArray.length; i++) {
            OnboardingPageItem item = new OnboardingPageItem();
            item.setTitle(titlesArray[i]);
            item.setImageResource(imagesArray.getResourceId(i, 0));
            item.setDescription(getDescription(i));
            pageItemList.add(item);
        }

        // Recycled right after use, so the array held by getImagesArray must not be read once
        // pages are built.
        imagesArray.recycle();

        this.pageItems = pageItemList;
    }

    public void loadDataForPage(int position) {
        // Valid only after createData has built the list and only for positions inside it.
        OnboardingPageItem pageItem = pageItems.get(position);
        cardUI.showTitle(pageItem.getTitle());
        cardUI.showDescription(pageItem.getDescription());
        cardUI.showImageResource(pageItem.getImageResource());
    }

    public void skipOnboarding() {
        userDefaults.setIsOnboardingDisplayed(true, context);
        UI.close();
    }

    @Override
    public void createData() {
        createPageItems();
    }

    public List<OnboardingPageItem> getPageItems() {
        return pageItems;
    }

    @Override
    public void displayPagerDots(int position) {
        UI.showPagerDots(position);
    }

    @Override
    public void initialPresenterAssigned() {
        // On phones (isTablet false) the UI is switched to a members presenter; on tablets this
        // presenter stays in place.
        if (!deviceService.isTablet(context)) {
            UI.setPresenter(new OnboardingMembersPresenter(context));
        }
    }

    // Setters

    public void setUI(OnboardingUI UI) {
        this.UI = UI;
    }

    public void setCardUI(OnboardingCardUI cardUI) {
        this.cardUI = cardUI;
    }

    public Context getContext() {
        return context;
    }
    public String[] getDescriptionsArray() {
        return descriptionsArray;
    }
    public TypedArray getImagesArray() {
        return imagesArray;
    }
    public String[] getTitlesArray() {
        return titlesArray;
    }

    public OnboardingOwnersPresenter(Context context) {
        this.context = context;
    }
}
