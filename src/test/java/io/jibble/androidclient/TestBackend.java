/*
 * Helps Robolectric tests finish the app's asynchronous calls and inspect the REST backend at a
 * fixed local address. await pumps the main looper until a condition holds, and awaitValue builds
 * on it so that a callback's result can be read. signUpOwnerWithTeam chains three service calls,
 * and each step waits through awaitValue before the next one uses its result. master does one HTTP
 * exchange with application-id and master-key headers, and find and pointer build the query and
 * pointer JSON that it sends.
 */
package io.jibble.androidclient;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import io.jibble.core.jibbleframework.domain.Company;
import io.jibble.core.jibbleframework.domain.Person;
import io.jibble.core.jibbleframework.domain.User;
import io.jibble.core.jibbleframework.service.CompanyService;
import io.jibble.core.jibbleframework.service.PersonService;
import io.jibble.core.jibbleframework.service.UserService;

/**
 * Test helpers: waits for the app's background work, and reads or seeds the backend stand-in
 * (stubs/server) with its master key, as a test's own call.
 */
public final class TestBackend {

    /**
     * Paths such as /classes/Name are appended directly to this base, so it has no trailing slash.
     */
    private static final String SERVER = "http://127.0.0.1:1337/parse";

    private TestBackend() {
    }

    /** Runs the main looper until done is true, for at most 20 seconds. */
    public static void await(String what, BooleanSupplier done) {
        // The deadline is checked only between rounds, so one slow idle() can run past the 20
        // seconds.
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Runs whatever is queued on the main looper, so callbacks posted there can run and
            // make done true.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // A short pause gives background threads time to progress between looper rounds
                // without spinning the CPU.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of being swallowed, so the wait
                // cannot end silently.
                throw new AssertionError(e);
            }
        }
        // A last idle runs anything the finishing callback queued, so the caller sees its
        // follow-up work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a callback's value; fails on timeout. */
    public static <T> T awaitValue(String what, AtomicReference<T> value) {
        // A non-null value counts as done, so a callback that stores null never ends the wait and
        // times out.
        await(what, () -> value.get() != null);
        return value.get();
    }

    /**
     * Signs a new owner up and creates their team through the app's own services, with the given
     * power-ups; the team becomes the current company. Returns the owner's Person.
     */
    public static Person signUpOwnerWithTeam(String email, String password, List<String> powerUps) {
        android.content.Context context = App.getContext();
        // One reference carries either the user or the exception, so a single wait covers both
        // outcomes.
        AtomicReference<Object> signedUp = new AtomicReference<>();
        new UserService().signUp(email, password, "Ann", "Owner", 0, "Europe/Berlin",
                (user, e) -> signedUp.set(e == null ? user : e));
        if (awaitValue("sign up", signedUp) instanceof Exception) {
            throw new AssertionError(signedUp.get());
        }
        AtomicReference<Object> created = new AtomicReference<>();
        new CompanyService().createCompany("Team " + email, "EUR", "+49 30 1234", 6, 3, true,
                Collections.singletonList("time_tracking"), Collections.singletonList("phone"), powerUps,
                (company, e) -> created.set(e == null ? company : e), context);
        // Only a Company passes; an exception or any other object fails the test with that object
        // as the message.
        if (!(awaitValue("create company", created) instanceof Company)) {
            throw new AssertionError(created.get());
        }
        // This reads the company that createCompany made current, so it must run after the create
        // step.
        List<Company> companies = new CompanyService().getCurrentCompanyArray();
        AtomicReference<Person> person = new AtomicReference<>();
        // The error is ignored here; when found is null the reference stays empty and awaitValue
        // times out instead of reporting e.
        new PersonService().findPerson(User.getCurrentUser(), companies, (found, e) -> person.set(found),
                false, false, context);
        return awaitValue("owner person", person);
    }

    public static String uniqueEmail() {
        return "user-" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
    }

    /** A REST call with the master key; returns the reply's JSON. */
    public static JSONObject master(String method, String path, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-Parse-Application-Id", "timeclock-test-app");
        connection.setRequestProperty("X-Parse-Master-Key", "timeclock-test-master-key");
        connection.setRequestProperty("Content-Type", "application/json");
        // The output stream is opened only when there is a body, so a GET with a null body sends
        // no content.
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        // getResponseCode sends the request and waits for the status, which then decides which
        // stream holds the reply.
        int code = connection.getResponseCode();
        // Replies with status 400 or higher arrive on the error stream, because getInputStream
        // throws an IOException for them.
        try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (code >= 400) {
                throw new AssertionError(method + " " + path + ": " + code + " " + text);
            }
            // A successful reply must be a JSON object, or the constructor throws JSONException.
            return new JSONObject(text);
        }
    }

    /** Objects of a class matching a where clause, e.g. {"company": pointer}. */
    public static org.json.JSONArray find(String className, JSONObject where) throws Exception {
        // The where JSON is URL-encoded as a single query value, so {"a":1} becomes
        // %7B%22a%22%3A1%7D; a null where lists the whole class.
        String query = where == null ? "" : "?where=" + java.net.URLEncoder.encode(where.toString(), "UTF-8");
        // A reply without a results array throws JSONException.
        return master("GET", "/classes/" + className + query, null).getJSONArray("results");
    }

    public static JSONObject pointer(String className, String objectId) throws Exception {
        // For example, pointer("Company", "abc") gives
        // {"__type":"Pointer","className":"Company","objectId":"abc"}, the form used inside where
        // clauses.
        return new JSONObject().put("__type", "Pointer").put("className", className).put("objectId", objectId);
    }
}
