// Loopback replacement of the weather server the QWeather SDK calls (not the real one): it answers
// the geo lookup, the top cities and the daily forecasts from weather-cities.json, a small city table.
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * GET v2/city/top?range=&number= answers {code, locationBean[]}: the table's cities that are no
 * district (their name is their adm2), in the table's order, for range cn or world (the table holds
 * only cities of China); none is code "404".
 * GET v2/city/lookup?location=&number= answers {code, locationBean[]}: a location "lon,lat" gives
 * the nearest cities, a city id that city, any other text the cities whose name (first: equal, then
 * starting with it, then holding it) or area (adm2, adm1) holds it; none is code "404".
 * GET v7/weather/7d or 15d?location=ID answers {code, daily[]}: that many days from today, each
 * the city's next weather pattern in turn. The SDK points here with the system property
 * "qweather.domain" (or HeConfig.setDomain) set to url().
 */
public class WeatherServer extends LoopbackServer {

    private static final Pattern COORDINATES = Pattern.compile("(-?[0-9.]+),(-?[0-9.]+)");
    private static final Pattern DAILY = Pattern.compile("/v7/weather/([0-9]+)d");

    private final JsonArray cities = loadJson("weather-cities.json").getAsJsonObject().getAsJsonArray("cities");

    public WeatherServer() {
        this(0);
    }

    public WeatherServer(int port) {
        super(port);
    }

    public static void main(String[] args) throws IOException {
        WeatherServer server = new WeatherServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        server.start();
        System.out.println(server.url());
    }

    @Override
    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // The query's credentials, lang and unit are ignored here; QWeather's server checks the
        // credentials and translates or converts by lang and unit.
        Map<String, String> query = query(exchange);
        String location = query.get("location");
        // Any day count matches here, so 5d gives five days; QWeather serves only a fixed set of
        // day counts.
        Matcher daily = DAILY.matcher(path);
        JsonObject answer = new JsonObject();
        if (path.equals("/v2/city/top")) {
            String range = query.getOrDefault("range", "world");
            List<JsonObject> top = new ArrayList<>();
            for (JsonElement city : cities) {
                JsonObject each = city.getAsJsonObject();
                if ((range.equals("cn") || range.equals("world")) && text(each, "name").equals(text(each, "adm2"))) top.add(each);
            }
            answerCities(answer, top, query);
        } else if (location == null || location.trim().isEmpty()) {
            answer.addProperty("code", "400");
        } else if (path.equals("/v2/city/lookup")) {
            answerCities(answer, lookup(location.trim()), query);
        } else if (daily.matches()) {
            JsonObject city = byId(location);
            if (city == null) {
                answer.addProperty("code", "404");
            } else {
                JsonArray days = city.getAsJsonArray("days");
                JsonArray forecast = new JsonArray();
                for (int i = 0; i < Integer.parseInt(daily.group(1)); i++) {
                    JsonObject day = days.get(i % days.size()).getAsJsonObject().deepCopy();
                    day.addProperty("fxDate", LocalDate.now().plusDays(i).toString());
                    forecast.add(day);
                }
                answer.addProperty("code", "200");
                answer.add("daily", forecast);
            }
        } else {
            send(exchange, 404, "text/plain", ("no such path: " + path).getBytes());
            return;
        }
        sendJson(exchange, 200, answer.toString());
    }

    /** Answers the first "number" (default 10) of the cities, without their forecasts; none is code "404". */
    private static void answerCities(JsonObject answer, List<JsonObject> cities, Map<String, String> query) {
        int number = query.containsKey("number") ? Integer.parseInt(query.get("number")) : 10;
        JsonArray found = new JsonArray();
        for (JsonObject city : cities) {
            if (found.size() == number) break;
            JsonObject place = city.deepCopy();
            place.remove("days");
            found.add(place);
        }
        answer.addProperty("code", found.size() == 0 ? "404" : "200");
        answer.add("locationBean", found);
    }

    private List<JsonObject> lookup(String location) {
        List<JsonObject> found = new ArrayList<>();
        Matcher coordinates = COORDINATES.matcher(location);
        if (coordinates.matches()) {
            double lon = Double.parseDouble(coordinates.group(1));
            double lat = Double.parseDouble(coordinates.group(2));
            for (JsonElement city : cities) found.add(city.getAsJsonObject());
            found.sort(Comparator.comparingDouble(city -> Math.hypot(
                    Double.parseDouble(text(city, "lon")) - lon, Double.parseDouble(text(city, "lat")) - lat)));
            return found;
        }
        JsonObject city = byId(location);
        if (city != null) {
            found.add(city);
            return found;
        }
        for (JsonElement element : cities) {
            JsonObject each = element.getAsJsonObject();
            if (rank(each, location) < 4) found.add(each);
        }
        found.sort(Comparator.comparingInt(each -> rank(each, location)));
        return found;
    }

    private static int rank(JsonObject city, String text) {
        String name = text(city, "name");
        if (name.equals(text)) return 0;
        if (name.startsWith(text)) return 1;
        if (name.contains(text)) return 2;
        if (text(city, "adm2").contains(text) || text(city, "adm1").contains(text)) return 3;
        return 4;
    }

    private JsonObject byId(String id) {
        for (JsonElement city : cities) {
            if (text(city.getAsJsonObject(), "id").equals(id)) return city.getAsJsonObject();
        }
        return null;
    }

    private static String text(JsonObject city, String key) {
        return city.get(key).getAsString();
    }
}
