/*
 * Signs up a user who was invited to a team, creating the account and accepting the invite in one
 * service call, then saves the new user as current and shows the first-time screen.
 * setInvitedMemberInfo supplies the invite map, and its token goes into the request, so it should
 * be called before signUp. Control passes through two asynchronous callbacks. The first hides the
 * load indicator and passes the user to saveCurrentUser. Its callback then sets the push, password
 * and crash-report identity.
 */
package io.jibble.core.jibbleframework.presenters

import android.content.Context
import com.parse.LogInCallback
import com.parse.ParseUser
import io.jibble.core.jibbleframework.service.SingleResultErrorCallback
import java.util.HashMap
import java.util.TimeZone

class InviteSignupPresenter(context:Context) : SignUpPresenter(context) {
    /**
     * Save the current user
     */
    private fun saveCurrentUser(user:ParseUser, password:String, emailLowercase:String) {
        // On failure it shows a connection error and stops, so no identity is stored and the
        // first-time screen does not open.
        userService.saveCurrentUserAsync(user, LogInCallback { loggedInUser, e ->
            if (e != null) {
                UI.showConnectionError(e)
                return@LogInCallback
            }
            pushNotificationService.setUserId(loggedInUser.objectId)
            userDefaults.setPasswordHash(password, context)
            crashService.setUser(loggedInUser.objectId, emailLowercase)
            sendGAEvent("major_events", "completed", "invite_sign_up", 0L)
            UI.showFirstTimeScreen()
        })
    }

    /**
     * Of this map, only the "token" entry is read.
     */
    private var invitedMemberMap:HashMap<String, Any>? = null

    override fun setInvitedMemberInfo(inviteInfoMap:HashMap<String, Any>) {
        invitedMemberMap = inviteInfoMap
    }

    override fun loadData() {
    }

    override fun signUp(email:String, firstName:String, lastName:String, password:String) {
        // The lowercased email is what gets sent and reported to crash tracking. Validation still
        // receives the email as typed.
        val emailLowercase = email.lowercase()
        if (!validate(email, firstName, lastName, password)) {
            return
        }
        UI.showLoadIndicator()
        val parameters = hashMapOf<String, Any>("email" to emailLowercase, "firstName" to firstName, "lastName" to lastName,
            "password" to password, "token" to (invitedMemberMap?.get("token") ?: ""), "timezone" to TimeZone.getDefault().id)
        userService.signUpAndAcceptJoinTeamInvite(parameters, SingleResultErrorCallback { user, e ->
            UI.hideLoadIndicator()
            if (e != null) {
                UI.showConnectionError(e)
            } else {
                saveCurrentUser(user, password, emailLowercase)
            }
        }, context)
    }
}
