package com.ixdario.philipstvapp.infra;

/**
 * Kind of device a {@link MetricCategory} count was taken of; {@code label} names it.
 */
public enum MetricGroup {
    PHILIPS_TV("PhilipsTv"),
    SERVERS("Servers"),
    RENDERERS("Renderers");

    public final String label;

    MetricGroup(String label) {
        this.label = label;
    }
}
