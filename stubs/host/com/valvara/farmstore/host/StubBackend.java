// Stand-in for the app's rates backend, which can't be had here: a small HTTP server on 127.0.0.1
// that answers the rates, city history and latest-version requests from the records it holds. It
// is seeded from stubs/host/rates.csv, whose days are given relative to today; tests add their own.
package com.valvara.farmstore.host;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class StubBackend {

    /** One rate: its kind ("egg" or "chicken"), day, city, price and update time (epoch ms). */
    static class Record {
        final String type;
        final LocalDate day;
        final String city;
        final String price;
        final long updated;

        Record(String type, LocalDate day, String city, String price, long updated) {
            this.type = type;
            this.day = day;
            this.city = city;
            this.price = price;
            this.updated = updated;
        }
    }

    private static final Comparator<Record> LATEST =
            Comparator.comparing((Record r) -> r.day).thenComparingLong(r -> r.updated);

    private final List<Record> records = new CopyOnWriteArrayList<>();
    private volatile String latestVersion = "1";
    private HttpServer server;

    /** Loads the seed file: lines of type,day offset from today,HH:mm,city,price. */
    public StubBackend(String seedFile) throws IOException {
        LocalDate today = LocalDate.now();
        for (String line : Files.readAllLines(Paths.get(seedFile), StandardCharsets.UTF_8)) {
            String[] f = line.split(",");
            if (line.startsWith("#") || f.length != 5) continue;
            LocalDate day = today.plusDays(Long.parseLong(f[1].trim()));
            add(f[0].trim(), day, f[3].trim(), f[4].trim(), at(day, LocalTime.parse(f[2].trim())));
        }
    }

    public static long at(LocalDate day, LocalTime time) {
        return day.atTime(time).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    public void add(String type, LocalDate day, String city, String price, long updated) {
        records.add(new Record(type, day, city, price, updated));
    }

    public void setLatestVersion(String latestVersion) {
        this.latestVersion = latestVersion;
    }

    /** Starts on a free port of 127.0.0.1 and returns the base address. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/rates", exchange -> reply(exchange, rates(query(exchange))));
        server.createContext("/version", exchange -> {
            Map<String, String> version = new HashMap<>();
            version.put("latestVersion", latestVersion);
            reply(exchange, version);
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * With cityName: that city's records up to currentDate, newest first, each with the price of
     * the day before. Without: one item per city, its latest record up to currentDate, with the
     * price on previousDate ("0" when there is none).
     */
    private List<Map<String, String>> rates(Map<String, String> query) {
        String type = query.getOrDefault("type", "egg");
        LocalDate current = day(query.get("currentDate"));
        String cityName = query.get("cityName");
        Map<String, List<Record>> byCity = new LinkedHashMap<>();
        for (Record r : records) {
            if (r.type.equals(type) && !r.day.isAfter(current)
                    && (cityName == null || shown(r.city).equals(cityName))) {
                byCity.computeIfAbsent(r.city, c -> new ArrayList<>()).add(r);
            }
        }
        List<Map<String, String>> items = new ArrayList<>();
        for (List<Record> cityRecords : byCity.values()) {
            cityRecords.sort(LATEST.reversed());
            if (cityName == null) {
                LocalDate previous = query.containsKey("previousDate") ? day(query.get("previousDate")) : null;
                items.add(item(cityRecords.get(0), priceOn(cityRecords, previous)));
            } else {
                for (Record r : cityRecords) {
                    if (items.isEmpty() || !items.get(items.size() - 1).get("day").equals(r.day.toString())) {
                        items.add(item(r, priceOn(cityRecords, r.day.minusDays(1))));
                    }
                }
            }
        }
        return items;
    }

    private static String priceOn(List<Record> newestFirst, LocalDate day) {
        for (Record r : newestFirst) {
            if (r.day.equals(day)) return r.price;
        }
        return "0";
    }

    private static Map<String, String> item(Record r, String previousDayPrice) {
        Map<String, String> item = new LinkedHashMap<>();
        item.put("cityName", r.city);
        item.put("price", r.price);
        item.put("previousDayPrice", previousDayPrice);
        item.put("date", String.valueOf(r.updated));
        item.put("day", r.day.toString());
        return item;
    }

    /** The city name as a card shows it: first letter upper-cased. */
    private static String shown(String city) {
        return city.substring(0, 1).toUpperCase() + city.substring(1);
    }

    private static LocalDate day(String ddMMyyyy) {
        try {
            return new SimpleDateFormat("dd/MM/yyyy").parse(ddMMyyyy).toInstant()
                    .atZone(ZoneId.systemDefault()).toLocalDate();
        } catch (ParseException | NullPointerException e) {
            return LocalDate.now();
        }
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return query;
    }

    private static void reply(HttpExchange exchange, Object body) throws IOException {
        byte[] json = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, json.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(json);
        }
    }
}
