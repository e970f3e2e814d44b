// Stand-in for ui-definitions: a card with up to three numbers and their texts.
package com.beltavia.ui.definitions.impl;

public class CardComponent extends AbstractComponent {
    private OutputElement number1;
    private OutputElement text1;
    private OutputElement number2;
    private OutputElement text2;
    private OutputElement number3;
    private OutputElement text3;

    public OutputElement getNumber1() {
        return number1;
    }

    public OutputElement getText1() {
        return text1;
    }

    public OutputElement getNumber2() {
        return number2;
    }

    public OutputElement getText2() {
        return text2;
    }

    public OutputElement getNumber3() {
        return number3;
    }

    public OutputElement getText3() {
        return text3;
    }
}
