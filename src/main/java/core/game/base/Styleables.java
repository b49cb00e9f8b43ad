package core.game.base;

import me.galvovex.poojyamvettuonline.R;

/** The custom views' attribute arrays from res/values/attrs.xml. */
public class Styleables {
    public static final int[] GameLayout = R.styleable.GameLayout;
    public static final int[] PaperLinearLayout = R.styleable.PaperLinearLayout;
    public static final int[] PencilButton = R.styleable.PencilButton;
}
