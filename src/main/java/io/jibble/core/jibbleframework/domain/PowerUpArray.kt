/*
 * Answers feature and policy questions from an in-memory list of power-ups, each tied to a
 * company. The unscoped properties scan every power-up in any company. The overloads taking a
 * Company or company id only consider power-ups whose company objectId matches. Boolean checks
 * return true on the first match. Sort-by lookups return the first matching power-up's "sortBy"
 * setting, or "createdAt" when none matches. Until powerUps is assigned, checks give false and
 * sort lookups give "createdAt", except the personal offline mode property, which also gives
 * false.
 */
package io.jibble.core.jibbleframework.domain

import com.parse.ParseClassName
import com.parse.ParseObject

/**
 * Registers this subclass under the Parse class name "PowerUpArray", so Parse builds instances of
 * it for that class.
 */
@ParseClassName("PowerUpArray")
class PowerUpArray : ParseObject() {

    /**
     * Kept in a Kotlin backing field rather than read from the Parse object's keys, so callers
     * must assign it before querying. Every member treats null as having no power-ups.
     */
    var powerUps: List<PowerUp>? = null

    /**
     * The first activity power-up with settings supplies its "sortBy" value, so list order decides
     * when several qualify. Example: [billing with sortBy="amount", activity with sortBy="name"]
     * gives "name".
     */
    val activitySortBySetting: String
        get() {
            // forEach returns Unit, so the elvis return below fires only when powerUps is null.
            // Both a null list and no match end in "createdAt".
            powerUps?.forEach {
                if (it.isActivityPowerUp && it.hasSettings()) {
                    return it.getStringSettingWithName("sortBy")
                }
            } ?: return "createdAt"

            return "createdAt"
        }

    /**
     * Same lookup as activitySortBySetting, but selects on isBillingPowerUp.
     */
    val clientSortBySetting: String
        get() {
            powerUps?.forEach {
                if (it.isBillingPowerUp && it.hasSettings()) {
                    return it.getStringSettingWithName("sortBy")
                }
            } ?: return "createdAt"

            return "createdAt"
        }

    /**
     * Any power-up of this kind in any company counts. An empty or null list gives false.
     */
    val isActivityPowerUpEnabled: Boolean
        get() = powerUps?.any { it.isActivityPowerUp } ?: false

    val isApprovalsPowerUpEnabled: Boolean
        get() = powerUps?.any { it.isApprovalsPowerUp } ?: false

    val isClientPowerUpEnabled: Boolean
        get() = powerUps?.any { it.isBillingPowerUp } ?: false

    val isFacialRecognitionPowerUpEnabled: Boolean
        get() = powerUps?.any { it.isFaceRecognitionPowerUp } ?: false

    val isGeolocationPowerUpEnabled: Boolean
        get() = powerUps?.any { it.isGeolocationPowerUp } ?: false

    /**
     * Matches companies by objectId, so two distinct Company instances with the same id are
     * treated alike.
     */
    fun isKioskPlusEnabledForCompany(company: Company) = powerUps?.any { it.company.objectId == company.objectId && it.isPasscodePowerUp } ?: false
    /**
     * True if any listed company owns a passcode power-up. An empty companies list gives false.
     */
    fun isKioskPlusEnabledForCompanyArray(companies: List<Company>) =
            powerUps?.any { companies.any { company -> it.company.objectId == company.objectId && it.isPasscodePowerUp } } ?: false

    val isPasscodePowerupEnabled: Boolean
        get() = powerUps?.any { it.isPasscodePowerUp } ?: false

    /**
     * Short-circuit && checks hasSettings() before getBoolSettingWithName is called. One policies
     * power-up with the setting true is enough.
     */
    val isPoliciesPowerUpForceActivities: Boolean
        get() = powerUps?.any { it.isPoliciesPowerUp && it.hasSettings() && it.getBoolSettingWithName("forceActivities") } ?: false
    /**
     * Checks the power-up's isEnabled() rather than a named setting, so no hasSettings() guard is
     * used.
     */
    val isPoliciesPowerUpOfflineEnabled: Boolean
        get() = powerUps?.any { it.isPoliciesPowerUp && it.isEnabled() } ?: false
    val isPoliciesPowerUpUsingServerTime: Boolean
        get() = powerUps?.any { it.isPoliciesPowerUp && it.hasSettings() && it.getBoolSettingWithName("useServerTime") } ?: false
    val isPoliciesPowerupForceGeoFencing: Boolean
        get() = powerUps?.any { it.isPoliciesPowerUp && it.hasSettings() && it.getBoolSettingWithName("forceGeoFencing") } ?: false
    val isPoliciesPowerupForceInOutOrder: Boolean
        get() = powerUps?.any { it.isPoliciesPowerUp && it.hasSettings() && it.getBoolSettingWithName("forceInOutOrder") } ?: false
    val isPoliciesPowerupForceLocation: Boolean
        get() = powerUps?.any { it.isPoliciesPowerUp && it.hasSettings() && it.getBoolSettingWithName("forceLocation") } ?: false
    val isPoliciesPowerupForceSelfies: Boolean
        get() = powerUps?.any { it.isPoliciesPowerUp && it.hasSettings() && it.getBoolSettingWithName("forceSelfies") } ?: false
    /**
     * Returns true at the first policies power-up with settings whose allowOfflineMode is true.
     * Returns false if some such power-up exists but none allows offline mode. Returns true if no
     * policies power-up has settings, which includes an empty list. Example: [policies without
     * settings] gives true; [policies with allowOfflineMode=false] gives false.
     */
    val isPoliciesPowerupPersonalOfflineMode: Boolean
        get() {
            // Set once a policies power-up with settings has been seen that did not allow offline
            // mode. That turns the final default from true to false.
            var hasPoliciesSettings = false
            powerUps?.forEach {
                if (it.isPoliciesPowerUp && it.hasSettings()) {
                    if (it.getBoolSettingWithName("allowOfflineMode")) {
                        return true
                    }
                    hasPoliciesSettings = true
                }
            } ?: return false

            // Allowed when no policies power-up carries settings
            return !hasPoliciesSettings
        }
    val isPoliciesPowerupRestrictActionLogEditing: Boolean
        get() = powerUps?.any { it.isPoliciesPowerUp && it.hasSettings() && it.getBoolSettingWithName("restrictActionLogEditing") } ?: false
    val isPoliciesPowerupRestrictActionLogViewing: Boolean
        get() = powerUps?.any { it.isPoliciesPowerUp && it.hasSettings() && it.getBoolSettingWithName("restrictActionLogViewing") } ?: false
    val isPoliciesPowerupRestrictMobileJibbles: Boolean
        get() = powerUps?.any { it.isPoliciesPowerUp && it.hasSettings() && it.getBoolSettingWithName("restrictMobileJibbles") } ?: false
    val isPowerUpCollaborationEnabled: Boolean
        get() = powerUps?.any { it.isCollaborationPowerUp } ?: false

    /**
     * it.run makes the power-up the receiver, so this.company is the power-up's company and the
     * bare company is the parameter. Because forEach is inline, return true exits this function,
     * not just the lambda.
     */
    fun isActivityPowerUpEnabled(company: Company): Boolean {
        powerUps?.forEach {
            it.run {
                if (this.company.objectId == company.objectId && isActivityPowerUp) {
                    return true
                }
            }
        }
        return false
    }

    fun isClientPowerUpEnabled(company: Company): Boolean {
        powerUps?.forEach {
            it.run {
                if (this.company.objectId == company.objectId && isBillingPowerUp) {
                    return true
                }
            }
        }
        return false
    }

    fun isFacialRecognitionPowerUpEnabled(company: Company): Boolean {
        powerUps?.forEach {
            it.run {
                if (this.company.objectId == company.objectId && isFaceRecognitionPowerUp) {
                    return true
                }
            }
        }
        return false
    }

    fun isGeolocationPowerUpEnabled(company: Company): Boolean {
        powerUps?.forEach {
            it.run {
                if (this.company.objectId == company.objectId && isGeolocationPowerUp) {
                    return true
                }
            }
        }
        return false
    }

    fun isPasscodePowerupEnabled(company: Company): Boolean {
        powerUps?.forEach {
            it.run {
                if (this.company.objectId == company.objectId && isPasscodePowerUp) {
                    return true
                }
            }
        }
        return false
    }

    fun isPoliciesPowerUpOfflineEnabled(company: Company): Boolean {
        powerUps?.forEach {
            it.run {
                if (this.company.objectId == company.objectId && isPoliciesPowerUp && isEnabled()) {
                    return true
                }
            }
        }
        return false
    }

    fun isPowerUpCollaborationEnabled(company: Company): Boolean {
        powerUps?.forEach {
            it.run {
                if (this.company.objectId == company.objectId && isCollaborationPowerUp) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Same first-match rule as the unscoped property, limited to the given company's activity
     * power-ups. Falls back to "createdAt" when nothing matches or the list is null.
     */
    fun getActivitySortBySetting(company: Company): String? {
        powerUps?.forEach {
            it.run {
                if (this.company.objectId == company.objectId && isActivityPowerUp && hasSettings()) {
                    return getStringSettingWithName("sortBy")
                }
            }
        }
        return "createdAt"
    }

    /**
     * Company-scoped version of clientSortBySetting, selecting billing power-ups that have
     * settings.
     */
    fun getClientSortBySetting(company: Company): String? {
        powerUps?.forEach {
            it.run {
                if (this.company.objectId == company.objectId && isBillingPowerUp && hasSettings()) {
                    return getStringSettingWithName("sortBy")
                }
            }
        }
        return "createdAt"
    }

    /**
     * The company-scoped policy checks below repeat the unscoped pattern. They add an objectId
     * match and keep hasSettings() ahead of the setting read.
     */
    fun isPoliciesPowerUpForceActivities(company: Company): Boolean {
        powerUps?.forEach {
            it.run {
                if (this.company.objectId == company.objectId && isPoliciesPowerUp && hasSettings() && getBoolSettingWithName("forceActivities")) {
                    return true
                }
            }
        }
        return false
    }

    fun isPoliciesPowerUpUsingServerTime(company: Company): Boolean {
        powerUps?.forEach {
            it.run {
                if (this.company.objectId == company.objectId && isPoliciesPowerUp && hasSettings() && getBoolSettingWithName("useServerTime")) {
                    return true
                }
            }
        }
        return false
    }

    fun isPoliciesPowerupForceGeoFencing(company: Company): Boolean {
        powerUps?.forEach {
            it.run {
                if (this.company.objectId == company.objectId && isPoliciesPowerUp && hasSettings() && getBoolSettingWithName("forceGeoFencing")) {
                    return true
                }
            }
        }
        return false
    }

    fun isPoliciesPowerupForceInOutOrder(company: Company): Boolean {
        powerUps?.forEach {
            it.run {
                if (this.company.objectId == company.objectId && isPoliciesPowerUp && hasSettings() && getBoolSettingWithName("forceInOutOrder")) {
                    return true
                }
            }
        }
        return false
    }

    fun isPoliciesPowerupForceLocation(company: Company): Boolean {
        powerUps?.forEach {
            it.run {
                if (this.company.objectId == company.objectId && isPoliciesPowerUp && hasSettings() && getBoolSettingWithName("forceLocation")) {
                    return true
                }
            }
        }
        return false
    }

    fun isPoliciesPowerupForceSelfies(company: Company): Boolean {
        powerUps?.forEach {
            it.run {
                if (this.company.objectId == company.objectId && isPoliciesPowerUp && hasSettings() && getBoolSettingWithName("forceSelfies")) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Unlike the unscoped property, this gives false when the company's policies power-ups carry
     * no settings. It is true only when allowOfflineMode is explicitly true.
     */
    fun isPoliciesPowerupPersonalOfflineMode(company: Company): Boolean {
        powerUps?.forEach {
            it.run {
                if (this.company.objectId == company.objectId && isPoliciesPowerUp && hasSettings() && getBoolSettingWithName("allowOfflineMode")) {
                    return true
                }
            }
        }
        return false
    }

    fun isPoliciesPowerupRestrictActionLogEditing(company: Company): Boolean {
        powerUps?.forEach {
            it.run {
                if (this.company.objectId == company.objectId && isPoliciesPowerUp && hasSettings() && getBoolSettingWithName("restrictActionLogEditing")) {
                    return true
                }
            }
        }
        return false
    }

    fun isPoliciesPowerupRestrictActionLogViewing(company: Company): Boolean {
        powerUps?.forEach {
            it.run {
                if (this.company.objectId == company.objectId && isPoliciesPowerUp && hasSettings() && getBoolSettingWithName("restrictActionLogViewing")) {
                    return true
                }
            }
        }
        return false
    }

    fun isPoliciesPowerupRestrictMobileJibbles(company: Company): Boolean {
        powerUps?.forEach {
            it.run {
                if (this.company.objectId == company.objectId && isPoliciesPowerUp && hasSettings() && getBoolSettingWithName("restrictMobileJibbles")) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Same check as the Company overload, comparing the power-up's company objectId with a raw id
     * string.
     */
    fun isPoliciesPowerupPersonalOfflineMode(companyId: String): Boolean {
        powerUps?.forEach {
            it.run {
                if (this.company.objectId == companyId && isPoliciesPowerUp && hasSettings() && getBoolSettingWithName("allowOfflineMode")) {
                    return true
                }
            }
        }
        return false
    }
}
