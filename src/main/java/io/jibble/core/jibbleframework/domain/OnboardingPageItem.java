/*
 * A plain mutable holder, filled through its setters after the no-argument constructor, with
 * nothing validated. Until set, title and description are null and imageResource is 0, which is
 * never a valid resource id.
 */
package io.jibble.core.jibbleframework.domain;

/**
 * One onboarding card: title, description and image resource id.
 */
public class OnboardingPageItem {
    private String title;
    private String description;
    private int imageResource;

    public OnboardingPageItem() {

    }

    public String getDescription() {
        return description;
    }

    public int getImageResource() {
        return imageResource;
    }

    public String getTitle() {
        return title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImageResource(int imageResource) {
        this.imageResource = imageResource;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
