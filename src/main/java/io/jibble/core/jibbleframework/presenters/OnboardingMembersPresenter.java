/*
 * Builds and shows the members' onboarding pages. createData loads parallel title, description and
 * image arrays from resources and turns them into page items. loadDataForPage then shows one item
 * on a card UI by position. Pager dots and skipping go through the OnboardingUI, and skipping
 * records that onboarding was displayed before closing.
 */
package io.jibble.core.jibbleframework.presenters;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;

import io.jibble.core.jibbleframework.domain.OnboardingPageItem;
import io.jibble.core.jibbleframework.interfaces.OnboardingCardUI;
import io.jibble.core.jibbleframework.interfaces.OnboardingPresenter;
import io.jibble.core.jibbleframework.interfaces.OnboardingUI;
import io.jibble.core.jibbleframework.service.LoadFromResourcesService;
import io.jibble.core.jibbleframework.service.UserDefaults;

import java.util.ArrayList;
import java.util.List;

public class OnboardingMembersPresenter implements OnboardingPresenter {

    private Context context;

    public OnboardingUI UI;
    public OnboardingCardUI cardUI;

    private List<OnboardingPageItem> pageItems;
    private String[] titlesArray;
    private String[] descriptionsArray;
    private TypedArray imagesArray;

    public LoadFromResourcesService resourcesService = new LoadFromResourcesService();
    public UserDefaults userDefaults = new UserDefaults();

    // IMAGES & DESCRIPTIONS

    private String getDescription(int position) {
        // Only the last description gets a suffix. With three descriptions, positions 0 and 1 are
        // returned as stored and position 2 gets one appended: the escaped suffix on Android N and
        // later, " :)" below that.
        if (position != descriptionsArray.length - 1) {
            return descriptionsArray[position];
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return descriptionsArray[position] + " \ud83d\ude42";
        } else {
            return descriptionsArray[position] + " :)";
        }
    }

    // Load Data

    private void getResourceArrays() {
        titlesArray = resourcesService.loadOnboardingMemberTitles(context);
        descriptionsArray = resourcesService.loadOnboardingMemberDescriptions(context);
        imagesArray = resourcesService.loadOnboardingMemberImages(context);
    }

    // Presenter

    public void createPageItems() {
        getResourceArrays();
        List<OnboardingPageItem> pageItemList = new ArrayList<>();

        // Loops over the titles, and descriptions and images use the same index, so both must hold
        // at least as many entries. getResourceId falls back to 0 when an entry has no resource.
        for (int i = 0; i < titlesArray.length; i++) {
            OnboardingPageItem item = new OnboardingPageItem();
            item.setTitle(titlesArray[i]);
            item.setImageResource(imagesArray.getResourceId(i, 0));
            item.setDescription(getDescription(i));
            pageItemList.add(item);
        }

        // The TypedArray is recycled once items are built, so the array getImagesArray returns
        // afterwards must not be read; calling createPageItems again loads a fresh one.
        imagesArray.recycle();

        this.pageItems = pageItemList;
    }

    public void loadDataForPage(int position) {
        // Requires createData or createPageItems to have run first, and position must be within
        // the page list.
        OnboardingPageItem pageItem = pageItems.get(position);
        cardUI.showTitle(pageItem.getTitle());
        cardUI.showDescription(pageItem.getDescription());
        cardUI.showImageResource(pageItem.getImageResource());
    }

    public void skipOnboarding() {
        // The flag is saved before closing, so skipping still marks onboarding as displayed.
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

    public OnboardingMembersPresenter(Context context) {
        this.context = context;
    }
}
