/*
 * Stores each number as a two-element array with the number at index 0 and its text at index 1, in
 * the order they were added.
 */
package com.beltavia.taxcloud.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A card with numbers, each with its text.
 */
public class CardModel extends ComponentModel {
    private List<TextModel[]> numbers = new ArrayList<>();

    public List<TextModel[]> getNumbers() {
        return numbers;
    }

    /**
     * Neither argument is checked, so either slot of the stored array may hold null.
     */
    public void addNumber(TextModel number, TextModel text) {
        numbers.add(new TextModel[] { number, text });
    }
}
