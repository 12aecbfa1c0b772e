/*
 * Finds a person's Approval records that are submitted or approved and whose local pay period
 * contains the given date, and hands them to the caller's FindCallback.
 */
package io.jibble.core.jibbleframework.service

import com.parse.FindCallback
import com.parse.ParseQuery

import io.jibble.core.jibbleframework.domain.Approval
import io.jibble.core.jibbleframework.domain.Person

import java.util.Date

class ApprovalService {
    fun getApproval(person: Person?, checkDate: Date, callback: FindCallback<Approval>) {
        val query = ParseQuery.getQuery<Approval>("Approval")
        query.whereEqualTo("person", person)
        query.whereGreaterThanOrEqualTo("localPayPeriodEnd", checkDate)
        // Together with the previous line this needs start <= checkDate <= end, both inclusive.
        query.whereLessThanOrEqualTo("localPayPeriodStart", checkDate)
        query.whereContainedIn("status", listOf("submitted", "approved"))
        query.findInBackground(callback)
    }
}
