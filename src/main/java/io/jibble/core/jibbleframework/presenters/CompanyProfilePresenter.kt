/*
 * Collects the company-profile answers and creates the company. loadData stores the form map from
 * an earlier step, records power-ups from it and asks the UI for the referral question. The UI
 * then toggles usage and device choices and sets a referrer by index into the fixed option arrays.
 * createTeam validates, sends everything to CompanyService, and on success records the referrer
 * before closing the screen.
 */
package io.jibble.core.jibbleframework.presenters

import android.content.Context
import com.parse.ParseException
import io.jibble.core.jibbleframework.helpers.intValueOf
import io.jibble.core.jibbleframework.interfaces.CompanyProfileUI
import io.jibble.core.jibbleframework.service.CompanyService
import io.jibble.core.jibbleframework.service.CrashAnalyticsService
import io.jibble.core.jibbleframework.service.UserService

class CompanyProfilePresenter(val context: Context) {

    private var companyProfileUI: CompanyProfileUI? = null
    /**
     * Indexes passed to the add, remove and setReferrer methods refer to these arrays; an index
     * outside them throws ArrayIndexOutOfBoundsException.
     */
    private val companyUsagesOptions = arrayOf("payroll", "productivity", "billing")
    private val companyDevicesOptions = arrayOf("computer", "tablet", "mobile", "bot")
    private val whereDidYouHearUsOptions = arrayOf("friend", "coldCall", "payrollPanda", "review", "googleSearch", "ads")
    private var companyUsagesDataChoices: MutableList<String> = ArrayList()
    private var companyDevicesDataChoices: MutableList<String> = ArrayList()
    private var referrerOption = ""
    private var enabledPowerUps: MutableList<String> = ArrayList()
    private var data: Map<String, String> = LinkedHashMap()

    var companyService = CompanyService()
    var crashService = CrashAnalyticsService()
    var userService = UserService()

    /**
     * The list is never cleared, so each loadData call with the flag equal to "1" appends
     * "facerecognition" once more.
     */
    private fun populateEnabledPowerUps(data: Map<String, String>) {
        if (data["facialRecognitionEnabled"] == "1")
            enabledPowerUps.add("facerecognition")
    }

    /**
     * With no referrer chosen the screen closes at once; otherwise it closes only after the user
     * update succeeds, and an error keeps it open with a message.
     */
    private fun updateReferrerField() {
        if (this.referrerOption.isNotEmpty()) {
            userService.updateUserReferrerField(referrerOption) { e: ParseException? ->
                if (e == null)
                    this.companyProfileUI?.close()
                else
                    this.companyProfileUI?.showMessage("Error occured: ${e.message}")
            }
        } else {
            this.companyProfileUI?.close()
        }
    }

    private fun validate(): Boolean {
        // An empty form map fails silently, with no message shown.
        if (data.isEmpty()) return false

        if (companyUsagesDataChoices.isEmpty()) {
            this.companyProfileUI?.showMustSelectAtLeastOneUsages()
            return false
        }

        if (companyDevicesDataChoices.isEmpty()) {
            this.companyProfileUI?.showMustSelectAtLeastOneDevice()
            return false
        }
        return true
    }


    fun createTeam() {
        if (!validate()) return

        crashService.logActivity("CreateTeam:WithCompanyProfile")

        this.companyProfileUI?.showLoadIndicator()

        // A missing weeklyAlertsEnabled entry compares as not equal to "1", giving false.
        companyService.createCompany(data["name"], data["clientBillingCurrency"], data["phone"],
                intValueOf(data["staffNumber"]), intValueOf(data["industry"]), data["weeklyAlertsEnabled"].equals("1"),
                companyUsagesDataChoices, companyDevicesDataChoices, enabledPowerUps, { _, e: ParseException? ->
            this.companyProfileUI?.hideLoadIndicator()
            if (e != null) {
                this.companyProfileUI?.showConnectionError(e)
            } else {
                updateReferrerField()
            }

        }, context)
    }

    fun detachUI() {
        this.companyProfileUI = null
    }

    fun loadData(data: Map<String, String>) {
        this.data = data
        populateEnabledPowerUps(data)
        loadWhereDidYouHearQuestion()
    }

    private fun loadWhereDidYouHearQuestion() {
        this.companyProfileUI?.showWhereDidYouHearAboutUsQuestion()
    }

    fun addToCompanyDevicesDataChoices(index: Int) {
        // Duplicates are allowed: adding index 0 twice gives [computer, computer], and one remove
        // call then leaves one entry, since remove deletes only the first match.
        this.companyDevicesDataChoices.add(companyDevicesOptions[index])
    }

    fun addToCompanyUsagesDataChoices(index: Int) {
        this.companyUsagesDataChoices.add(companyUsagesOptions[index])
    }

    fun removeFromCompanyDevicesDataChoices(index: Int) {
        this.companyDevicesDataChoices.remove(companyDevicesOptions[index])
    }

    fun removeFromCompanyUsagesDataChoices(index: Int) {
        this.companyUsagesDataChoices.remove(companyUsagesOptions[index])
    }

    /**
     * Each call replaces the previous choice; nothing here resets it to empty.
     */
    fun setReferrer(index: Int) {
        this.referrerOption = whereDidYouHearUsOptions[index]
    }

    fun setUI(ui: CompanyProfileUI) {
        this.companyProfileUI = ui
    }
}
