/*
 * Formats money strings to two decimals and returns the input unchanged when it is not a number.
 * The price variants only delegate.
 */
package com.telralor.price.ui.simulationofcoin;

/**
 * Money text of the simulated-trading screens: a number with two decimals; other text as given.
 */
public class SimulationFormatter {

    public static String format(String value) {
        try {
            return String.format("%.2f", Double.parseDouble(value.trim()));
        } catch (RuntimeException e) {
            return value;
        }
    }

    public static String formatPrice(String value) {
        return format(value);
    }

    public static String formatCysPrice(String value) {
        return format(value);
    }
}
