package com.cyvonor.otd.forest;

import java.util.ArrayList;

/**
 * The trees of a grove, in order (OtdTree elements).
 */
public class OtdWoodList extends ArrayList {
}
