package io.jibble.core.jibbleframework.presenters

import android.content.Context
import com.parse.LogInCallback
import com.parse.ParseUser
import java.util.HashMap

class InviteSignupPresenter(context:Context) : SignUpPresenter(context) {
    /**
     * Save the current user
     */
    private fun saveCurrentUser(user:ParseUser, password:String, emailLowercase:String) {
        userService.saveCurrentUserAsync(user, LogInCallback { loggedInUser, e ->
            pushNotificationService.setUserId(loggedInUser.objectId)
            userDefaults.setPasswordHash(password, context)
            crashService.setUser(loggedInUser.objectId, emailLowercase)
            // The value is zero because this event has no count.
            sendGAEvent("major_events", "completed", "invite_sign_up", 0L)
            UI.showFirstTimeScreen()
        })
    }

    private var invitedMemberMap:HashMap<String, Any>? = null

    override fun setInvitedMemberInfo(inviteInfoMap:HashMap<String, Any>) {
        invitedMemberMap = inviteInfoMap
    }

    override fun loadData() {
    }
}
