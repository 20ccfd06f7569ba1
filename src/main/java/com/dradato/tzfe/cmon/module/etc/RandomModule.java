/*
 * Sums the rates, scales a uniform float in [0, 1) to that total and subtracts positive rates in
 * list order until the remainder drops below zero.
 */
package com.dradato.tzfe.cmon.module.etc;

import com.dradato.tzfe.cmon.constants.Item;

import java.util.List;
import java.util.Random;

/**
 * Draws an item at random, weighted by Item.getRate(); an item of rate 0 never comes.
 */
public class RandomModule {

    private static final Random random = new Random();

    public static Item getItem() {
        List<Item> items = Item.getList();
        float total = 0;
        for (Item item : items) {
            total += item.getRate();
        }

        // Example: rates 1 and 3 give total 4; a draw of 2.5 leaves 1.5 after the first item and
        // -1.5 after the second, which is returned.
        float draw = random.nextFloat() * total;
        Item last = null;
        for (Item item : items) {
            if (item.getRate() <= 0) {
                continue;
            }
            last = item;
            draw -= item.getRate();
            if (draw < 0) {
                return item;
            }
        }
        // Covers float rounding; null when no item has a positive rate.
        return last;
    }
}
