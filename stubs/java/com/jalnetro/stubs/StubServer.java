/*
 * Stand-in for the app's server, for tests and local runs only. It answers the paths that
 * NetworkAPI and IWaiterRequest call, computing each answer from the request and the small JSON
 * files in stubs/data (folder overridable with -Dstubs.data=...). The billing client token is a
 * plain stand-in value: no payments happen here.
 */
package com.jalnetro.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

    public static final int DEFAULT_PORT = 18085;
    private static final String PREFIX = "/api/";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final ExecutorService executor;
    private final JsonArray restaurants;
    private final JsonArray families;
    private final JsonObject menus;
    private final JsonObject profile;
    private final JsonArray promoCodes;
    private final JsonArray addresses;
    private final JsonObject zones;
    private final JsonArray paymentMethods;

    private StubServer(int port, File dataDir) throws IOException {
        restaurants = load(dataDir, "restaurants.json").getAsJsonArray();
        families = load(dataDir, "families.json").getAsJsonArray();
        menus = load(dataDir, "menus.json").getAsJsonObject();
        profile = load(dataDir, "profile.json").getAsJsonObject();
        promoCodes = load(dataDir, "promocodes.json").getAsJsonArray();
        addresses = load(dataDir, "addresses.json").getAsJsonArray();
        zones = load(dataDir, "zones.json").getAsJsonObject();
        paymentMethods = load(dataDir, "payment_methods.json").getAsJsonArray();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on 127.0.0.1:port with the data files loaded fresh. */
    public static StubServer start(int port) {
        File dataDir = new File(System.getProperty("stubs.data", "stubs/data"));
        try {
            return new StubServer(port, dataDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        start(DEFAULT_PORT);
        System.out.println("Stand-in server on http://127.0.0.1:" + DEFAULT_PORT + PREFIX);
    }

    private static JsonElement load(File dir, String name) throws IOException {
        byte[] bytes = Files.readAllBytes(new File(dir, name).toPath());
        return JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8));
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (!securityToken().equals(ex.getRequestHeaders().getFirst("Security-Token"))) {
                send(ex, 401, error("Invalid security token"));
                return;
            }
            String path = ex.getRequestURI().getPath();
            JsonElement answer = null;
            if (path.startsWith(PREFIX)) {
                String[] parts = path.substring(PREFIX.length()).split("/");
                if (parts.length == 2 || parts.length == 3) {
                    String route = ex.getRequestMethod() + " " + parts[0] + "/" + parts[1] + (parts.length == 3 ? "/*" : "");
                    answer = route(route, parts.length == 3 ? parts[2] : null,
                            query(ex.getRequestURI().getRawQuery()), readBody(ex.getRequestBody()));
                }
            }
            if (answer == null) {
                send(ex, 404, error("Not found"));
            } else {
                send(ex, 200, answer);
            }
        } catch (RuntimeException e) {
            send(ex, 400, error(String.valueOf(e.getMessage())));
        } finally {
            ex.close();
        }
    }

    /** The answer for a route ("METHOD Controller/Action[/*]"), or null for 404. */
    private JsonElement route(String route, String id, Map<String, String> q, String body) {
        switch (route) {
            case "GET Restaurant/GetRestaurantsByFamilyId":
                return restaurantsOfFamily(q.get("familyId"));
            case "GET Restaurant/GetMenu":
                return menu(q.get("restaurantId"));
            case "GET User/GetUserInfo":
                synchronized (profile) {
                    return profile.deepCopy();
                }
            case "POST User/UpdateUserInfo":
                return updateProfile(JsonParser.parseString(body).getAsJsonObject());
            case "POST Restaurant/CheckZipCode":
                return checkZipCode(JsonParser.parseString(body).getAsJsonObject());
            case "GET Restaurant/GetZipCodes":
                return zipCodes(q.get("zipcode"), q.get("countryId"), q.get("limit"));
            case "GET Family/AddressAutocomplete":
                return autocomplete(q.get("term"));
            case "GET Family/Geocode":
                return geocode(q.get("placeId"));
            case "GET Restaurant/GetDeliveryPrice":
                return deliveryPrice(q.get("restaurantId"), Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lng")));
            case "POST Order/CalculatePaymentFees":
                return paymentFees(JsonParser.parseString(body).getAsJsonObject());
            case "POST PromoCode/Check":
                return promoCode(q.get("code"));
            case "GET User/GetBraintreeClientToken/*":
                JsonObject token = new JsonObject();
                token.addProperty("clientToken", "stand-in-client-token-" + id);
                return token;
            case "GET Restaurant/GetSpecialOffersByRestaurantId/*":
                JsonObject r = restaurant(id);
                return r == null ? null : r.get("specialOffers");
            case "GET Restaurant/GetFamilyById/*":
                return find(families, "familyId", id);
            case "POST User/UpdateBundleId":
                return new JsonPrimitive("OK");
            default:
                return null;
        }
    }

    private static void send(HttpExchange ex, int status, JsonElement body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buf.write(chunk, 0, n);
        }
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    /** Lowercase hex MD5 of the current GMT date as dd/MM/yyyy, as the app sends it. */
    static String securityToken() {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(format.format(new Date()).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- data look-ups ----

    private static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement e : array) {
            JsonObject o = e.getAsJsonObject();
            if (value != null && o.has(key) && o.get(key).getAsString().equalsIgnoreCase(value.trim())) {
                return o;
            }
        }
        return null;
    }

    private JsonObject restaurant(String id) {
        return find(restaurants, "restaurantId", id);
    }

    /** The restaurant as the app sees it: without the stand-in's own keys. */
    private static JsonObject publicView(JsonObject restaurant) {
        JsonObject copy = restaurant.deepCopy();
        copy.remove("familyId");
        copy.remove("menu");
        return copy;
    }

    // ---- answers ----

    private JsonArray restaurantsOfFamily(String familyId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : restaurants) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("familyId").getAsString().equals(familyId)) {
                out.add(publicView(r));
            }
        }
        return out;
    }

    private JsonElement menu(String restaurantId) {
        JsonObject r = restaurant(restaurantId);
        return r == null ? null : menus.get(r.get("menu").getAsString());
    }

    private JsonObject updateProfile(JsonObject posted) {
        synchronized (profile) {
            for (String key : new String[]{"name", "phone", "address", "address2", "zipCode"}) {
                if (posted.has(key) && !posted.get(key).isJsonNull()) {
                    profile.addProperty(key, posted.get(key).getAsString());
                }
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("result", true);
        return result;
    }

    /** Postcode format of the country with this code (DK 4 digits, DE/FR 5, GB and IE alphanumeric). */
    private static boolean isValidZipCode(String countryCode, String zip) {
        switch (countryCode.toUpperCase(Locale.ROOT)) {
            case "DK":
                return zip.matches("\\d{4}");
            case "DE":
            case "FR":
                return zip.matches("\\d{5}");
            case "GB":
                return zip.matches("(?i)[A-Z]{1,2}\\d[A-Z\\d]?\\s*\\d[A-Z]{2}");
            case "IE":
                return zip.matches("(?i)[A-Z]\\d[\\dW]\\s*[A-Z\\d]{4}");
            default:
                return zip.matches("[A-Za-z\\d ]{3,10}");
        }
    }

    private JsonObject checkZipCode(JsonObject posted) {
        JsonObject r = restaurant(posted.get("restaurantId").getAsString());
        if (r == null) {
            return null;
        }
        String zip = posted.has("zipCode") && !posted.get("zipCode").isJsonNull() ? posted.get("zipCode").getAsString().trim() : "";
        boolean valid = isValidZipCode(r.getAsJsonObject("country").get("Code").getAsString(), zip);
        JsonObject listed = null;
        if (valid) {
            for (JsonElement e : r.getAsJsonArray("deliveryPrices")) {
                JsonObject p = e.getAsJsonObject();
                if (p.get("isActive").getAsBoolean() && p.get("zipCode").getAsString().equalsIgnoreCase(zip)) {
                    listed = p;
                    break;
                }
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("IsValid", valid);
        out.addProperty("Price", listed != null ? listed.get("price").getAsDouble() : valid ? r.get("deliveryFee").getAsDouble() : 0);
        out.addProperty("IsExistingInDB", listed != null);
        return out;
    }

    private JsonArray zipCodes(String prefix, String countryId, String limit) {
        String start = prefix == null ? "" : prefix.trim().toLowerCase(Locale.ROOT);
        TreeSet<String> found = new TreeSet<>();
        for (JsonElement e : restaurants) {
            JsonObject r = e.getAsJsonObject();
            if (countryId != null && !countryId.isEmpty()
                    && !r.getAsJsonObject("country").get("CountryId").getAsString().equals(countryId)) {
                continue;
            }
            for (JsonElement p : r.getAsJsonArray("deliveryPrices")) {
                String zip = p.getAsJsonObject().get("zipCode").getAsString();
                if (p.getAsJsonObject().get("isActive").getAsBoolean() && zip.toLowerCase(Locale.ROOT).startsWith(start)) {
                    found.add(zip);
                }
            }
        }
        int max = limit == null || limit.isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(limit);
        JsonArray out = new JsonArray();
        for (String zip : found) {
            if (out.size() >= max) {
                break;
            }
            out.add(zip);
        }
        return out;
    }

    private JsonArray autocomplete(String term) {
        String needle = term == null ? "" : term.trim().toLowerCase(Locale.ROOT);
        JsonArray out = new JsonArray();
        for (JsonElement e : addresses) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("description").getAsString().toLowerCase(Locale.ROOT).contains(needle)) {
                JsonObject item = new JsonObject();
                item.add("description", a.get("description"));
                item.add("placeId", a.get("placeId"));
                out.add(item);
            }
        }
        return out;
    }

    private JsonObject geocode(String placeId) {
        JsonObject a = find(addresses, "placeId", placeId);
        if (a == null) {
            return null;
        }
        JsonObject location = new JsonObject();
        location.add("lat", a.get("lat"));
        location.add("lng", a.get("lng"));
        JsonObject geometry = new JsonObject();
        geometry.add("location", location);
        JsonObject out = new JsonObject();
        out.add("geometry", geometry);
        return out;
    }

    /** Great-circle distance in km. */
    static double haversineKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private JsonObject deliveryPrice(String restaurantId, double lat, double lng) {
        JsonObject r = restaurant(restaurantId);
        if (r == null) {
            return null;
        }
        JsonObject out = new JsonObject();
        JsonArray restaurantZones = zones.has(r.get("restaurantId").getAsString())
                ? zones.getAsJsonArray(r.get("restaurantId").getAsString()) : new JsonArray();
        if (restaurantZones.size() == 0) {
            out.addProperty("errorCode", 2000);
            return out;
        }
        List<JsonObject> sorted = new ArrayList<>();
        for (JsonElement e : restaurantZones) {
            sorted.add(e.getAsJsonObject());
        }
        sorted.sort((a, b) -> Double.compare(a.get("maxDistanceKm").getAsDouble(), b.get("maxDistanceKm").getAsDouble()));
        double distance = haversineKm(r.get("latitude").getAsDouble(), r.get("longitude").getAsDouble(), lat, lng);
        JsonObject zone = null;
        for (JsonObject z : sorted) {
            if (distance <= z.get("maxDistanceKm").getAsDouble()) {
                zone = z;
                break;
            }
        }
        JsonObject address = new JsonObject();
        if (zone != null) {
            address.add("price", zone.get("price"));
            address.add("deliveryMinAmount", zone.get("deliveryMinAmount"));
        }
        JsonObject bound = zone != null ? zone : sorted.get(sorted.size() - 1);
        address.add("maximumDistance", bound.get("maxDistanceKm"));
        address.addProperty("displayDistance", String.format(Locale.US, "%.1f", distance));
        address.addProperty("distance", Math.round(distance * 1000) / 1000.0);
        out.addProperty("errorCode", zone != null ? 0 : 1000);
        out.add("addressResponse", address);
        return out;
    }

    private JsonArray paymentFees(JsonObject order) {
        double amount = order.has("amount") ? order.get("amount").getAsDouble() : 0;
        JsonArray out = new JsonArray();
        for (JsonElement e : paymentMethods) {
            JsonObject m = e.getAsJsonObject();
            double fee = amount * m.get("feePercent").getAsDouble() / 100 + m.get("feeFlat").getAsDouble();
            JsonObject item = new JsonObject();
            item.add("PaidBy", m.get("PaidBy"));
            item.add("PaymentTypeId", m.get("PaymentTypeId"));
            item.addProperty("Fee", Math.round(fee * 100) / 100.0);
            item.add("SubType", m.get("SubType"));
            out.add(item);
        }
        return out;
    }

    private JsonObject promoCode(String code) {
        JsonObject found = find(promoCodes, "code", code);
        JsonObject out = new JsonObject();
        out.addProperty("result", found != null);
        if (found != null) {
            out.add("promoCode", found.deepCopy());
        }
        return out;
    }
}
