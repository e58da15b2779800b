// Stand-in for Firebase Performance Monitoring (Google's cloud client, which can't be reached
// here): counts per metric, sent nowhere.
package com.google.firebase.perf.metrics;

import java.util.HashMap;
import java.util.Map;

public class Trace {
    private final String name;
    private final Map<String, Long> metrics = new HashMap<>();
    private boolean started;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public void incrementMetric(String metricName, long by) {
        Long count = metrics.get(metricName);
        metrics.put(metricName, count == null ? by : count + by);
    }
}
