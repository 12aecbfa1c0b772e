/*
 * Loads string arrays and typed arrays from this framework's resources. These hold the summary
 * titles, the date-frame switcher options, and the onboarding titles, descriptions and images for
 * owners and members.
 */
package io.jibble.core.jibbleframework.service;

import android.content.Context;
import android.content.res.TypedArray;

import io.jibble.core.jibbleframework.R;

public class LoadFromResourcesService {

    public String[] loadSummaryTitleOptions(Context context) {
        return context.getResources().getStringArray(R.array.summary_titles_array);
    }

    public String[] loadDateFrameOptions(Context context) {
        return context.getResources().getStringArray(R.array.piechart_week_switcher_array);
    }

    public String[] loadOnboardingOwnerTitles(Context context) {
        return context.getResources().getStringArray(R.array.onboarding_owners_titles);
    }

    public String[] loadOnboardingOwnerDescriptions(Context context) {
        return context.getResources().getStringArray(R.array.onboarding_owners_info);
    }

    /**
     * The returned TypedArray is obtained fresh on each call, and the caller is responsible for
     * calling recycle() on it when finished.
     */
    public TypedArray loadOnboardingOwnerImages(Context context) {
        return context.getResources().obtainTypedArray(R.array.onboarding_owner_images);
    }

    public String[] loadOnboardingMemberTitles(Context context) {
        return context.getResources().getStringArray(R.array.onboarding_members_titles);
    }

    public String[] loadOnboardingMemberDescriptions(Context context) {
        return context.getResources().getStringArray(R.array.onboarding_members_info);
    }

    /**
     * As with the owner images, the caller must recycle the returned TypedArray.
     */
    public TypedArray loadOnboardingMemberImages(Context context) {
        return context.getResources().obtainTypedArray(R.array.onboarding_member_images);
    }
}
