/*
 * Declares the member details form and extends GenericUI. Most fields come as show/hide and
 * enable/disable pairs, so each field's visibility and editability can be set independently.
 * Setter methods fill the form with text. A group of message methods reports outcomes such as
 * creation, update, invitation, an existing team member and oversize files.
 */
package io.jibble.core.jibbleframework.interfaces;

import android.graphics.Bitmap;

import io.jibble.core.jibbleframework.domain.Person;
import io.jibble.core.jibbleframework.generic.GenericUI;

public interface NewMemberDetailsUI extends GenericUI {
    void launchCameraIntent();
    void launchGalleryIntent();
    void resetBaselinePhoto();
    void showBaselinePhoto();
    void hideBaselinePhoto();
    void showEmailField();
    void hideEmailField();
    void enableEmailField();
    void disableEmailField();
    void showMobilePhoneField();
    void hideMobilePhoneField();
    void enableMobilePhoneField();
    void disableMobilePhoneField();
    void showAllowLoginSwitch();
    void hideAllowLoginSwitch();
    void showRoleAndPermissionsContainerLayout();
    void enableUserRolePermissionBtn();
    void disableUserRolePermissionBtn();
    void hideRoleAndPermissionsContainerLayout();
    void showSaveButton();
    void hideSaveButton();
    /**
     * Sets only the button's label; whether the button shows at all is controlled separately
     * through showSaveButton and hideSaveButton.
     */
    void setSaveButtonText(String title);
    void setFirstName(String firstName);
    void setLastName(String lastName);
    void setEmail(String email);
    void setMobilePhone(String mobilePhone);
    void showSubtitle(String text);
    /**
     * Takes an in-memory Bitmap, while showPersonBaselinePhoto takes an image URL, so the form can
     * show either kind of image.
     */
    void showThumbnailImage(Bitmap thumbnailImage);
    void disableBaselinePhoto();
    void disableFirstNameField();
    void disableLastNameField();
    void showPersonBaselinePhoto(String imageUrl);
    void showPersonRole(String personRole);
    void setPersonFieldsNotEditable();
    /**
     * Passes the whole Person to the role and permissions screen rather than an id.
     */
    void launchRoleAndPermissionsIntent(Person person);
    void showEmptyFieldWarning(String title);
    /**
     * Takes the person's full name so the message can include it.
     */
    void showMemberAlreadyPartOfTheTeamMessage(String personFullName);
    void fileSizeTooBigError();
    void memberFaceRecogImageCreationError();
    void showFieldsAreSameNoChangesWarning();
    void showMemberInvitedMessage();
    void memberUpdatedSuccessfully();
    void memberCreatedSuccessfully();
    void memberCreationError();
    void faceRecogImageDeletedSuccessfully();
    void showFileSizeTooBigWarning();
}
