/*
 * Holds integer id arrays named ATTRS_n and int constants that give the position of one entry
 * inside one of those arrays, so a caller reads an entry as ATTRS_n[ATTRS_n_INDEX_k]. The class
 * has no methods and runs no logic; it is a final holder of public static final fields. Each INDEX
 * value is a compile-time constant, so the Java compiler copies the number into every class that
 * uses it, while the arrays are built when this class is first initialized. An index only works
 * against the array named in its own prefix, because the same id often sits at different positions
 * in different arrays.
 */
package app.resources;

/**
 * Attribute id sets and the positions of single attributes within them.
 * ATTRS_n_INDEX_k is position k of an attribute in the array ATTRS_n.
 */
public final class ResourceIds {

    /**
     * ATTRS_26[ATTRS_26_INDEX_6] yields 16843237, the seventh of the 42 entries. ATTRS_71 holds
     * the same id at position 5, under ATTRS_71_INDEX_5, which shows why a constant must not be
     * used with an array other than the one in its prefix.
     */
    public static final int ATTRS_26_INDEX_6 = 6;


    /**
     * ATTRS_74 has ten entries, and its constants cover every position from 0 to 9. Index 5 picks
     * 2130969248.
     */
    public static final int ATTRS_74_INDEX_5 = 5;


    /**
     * ATTRS_93 has five entries, so 4 is its highest valid index. This constant picks the last
     * entry, 2130969650. The same id also appears in ATTRS_23, ATTRS_26, ATTRS_46, ATTRS_79 and
     * ATTRS_125, each time at a different position.
     */
    public static final int ATTRS_93_INDEX_4 = 4;


    /**
     * Picks 2130968668 from the eight-entry ATTRS_113. Constants exist for all positions 0 to 7 of
     * that array.
     */
    public static final int ATTRS_113_INDEX_5 = 5;


    /**
     * ATTRS_123 has 16 entries, and the constants declared for it are 0 to 10, 12 and 14.
     * Positions 11, 13 and 15 (16844165, 2130969154 and 2130969856) have no constant in this
     * class. Index 10 selects 16843692.
     */
    public static final int ATTRS_123_INDEX_10 = 10;


    /**
     * ATTRS_125 has 67 entries, indices 0 to 66. Position 46 holds 2130969550, the first of five
     * consecutive ids 2130969550 to 2130969554, reached by indexes 46 to 50.
     */
    public static final int ATTRS_125_INDEX_46 = 46;


    /**
     * Index 7 is where ATTRS_26 moves from its first seven entries, which begin with 1684, to
     * entries that begin with 2130. ATTRS_26[7] is 2130968822.
     */
    public static final int ATTRS_26_INDEX_7 = 7;


    /**
     * Selects 2130969249, the entry directly after the one chosen by ATTRS_74_INDEX_5.
     */
    public static final int ATTRS_74_INDEX_6 = 6;


    /**
     * Selects 2130969050. That id is also at ATTRS_11_INDEX_3, ATTRS_46_INDEX_4, ATTRS_71_INDEX_9
     * and ATTRS_94_INDEX_1, so finding an id by one array's index and then reading another array
     * gives a different entry.
     */
    public static final int ATTRS_113_INDEX_6 = 6;


    /**
     * Selects 2130969145, the first entry of ATTRS_123 that begins with 2130. Index 11, between
     * this constant and ATTRS_123_INDEX_10, has no constant.
     */
    public static final int ATTRS_123_INDEX_12 = 12;


    /**
     * ATTRS_125[47] is 2130969551, one above the entry at index 46.
     */
    public static final int ATTRS_125_INDEX_47 = 47;


    /**
     * ATTRS_26[8] is 2130968823. From here the ids rise by one until 2130968823, then jump to
     * 2130968827 at index 9.
     */
    public static final int ATTRS_26_INDEX_8 = 8;


    public static final int ATTRS_74_INDEX_7 = 7;


    /**
     * ATTRS_94[0] is 2130968667. The same id sits at index 1 of ATTRS_46, index 3 of ATTRS_23,
     * index 4 of ATTRS_113 and index 6 of ATTRS_71.
     */
    public static final int ATTRS_94_INDEX_0 = 0;


    public static final int ATTRS_113_INDEX_7 = 7;


    /**
     * Selects 2130969801. The next position, 15 (2130969856), is the last entry of ATTRS_123 and
     * has no constant here.
     */
    public static final int ATTRS_123_INDEX_14 = 14;


    public static final int ATTRS_125_INDEX_48 = 48;


    public static final int ATTRS_26_INDEX_9 = 9;


    public static final int ATTRS_74_INDEX_8 = 8;


    public static final int ATTRS_94_INDEX_1 = 1;


    public static final int ATTRS_125_INDEX_49 = 49;


    /**
     * ATTRS_19 has twelve entries, and the constants ATTRS_19_INDEX_0 to ATTRS_19_INDEX_11 cover
     * them all. Index 0 is 2130968659.
     */
    public static final int ATTRS_19_INDEX_0 = 0;


    public static final int ATTRS_26_INDEX_10 = 10;


    public static final int ATTRS_74_INDEX_9 = 9;


    public static final int ATTRS_94_INDEX_2 = 2;


    /**
     * ATTRS_124 holds the single id 2130969851, so 0 is its only valid index. Any other value
     * would throw ArrayIndexOutOfBoundsException.
     */
    public static final int ATTRS_124_INDEX_0 = 0;


    public static final int ATTRS_125_INDEX_50 = 50;


    public static final int ATTRS_19_INDEX_1 = 1;


    public static final int ATTRS_26_INDEX_11 = 11;


    public static final int ATTRS_94_INDEX_3 = 3;


    public static final int ATTRS_125_INDEX_51 = 51;


    public static final int ATTRS_19_INDEX_2 = 2;


    public static final int ATTRS_26_INDEX_12 = 12;


    public static final int ATTRS_94_INDEX_4 = 4;


    /**
     * ATTRS_125[0] is 16842766, which is also the first entry of ATTRS_46 and ATTRS_84.
     */
    public static final int ATTRS_125_INDEX_0 = 0;


    public static final int ATTRS_125_INDEX_52 = 52;


    /**
     * Index 3 gives 2130968672, not 2130968671, because ATTRS_19 jumps from 2130968670 at index 2
     * to 2130968672. The positions follow the array's contents, not the numeric spacing of the
     * ids.
     */
    public static final int ATTRS_19_INDEX_3 = 3;


    public static final int ATTRS_26_INDEX_13 = 13;


    /**
     * ATTRS_76 is {2130968727, 2130968813, 2130969946}. ATTRS_78 holds the first and last of these
     * at indexes 0 and 1, so 2130969946 is at index 2 here but at index 1 there.
     */
    public static final int ATTRS_76_INDEX_0 = 0;


    public static final int ATTRS_94_INDEX_5 = 5;


    public static final int ATTRS_125_INDEX_1 = 1;


    public static final int ATTRS_125_INDEX_53 = 53;


    public static final int ATTRS_19_INDEX_4 = 4;


    /**
     * Gives 2130968834 because ATTRS_26 has no 2130968833: index 13 holds 2130968832 and index 14
     * the next id present.
     */
    public static final int ATTRS_26_INDEX_14 = 14;


    public static final int ATTRS_76_INDEX_1 = 1;


    public static final int ATTRS_94_INDEX_6 = 6;


    public static final int ATTRS_125_INDEX_2 = 2;


    public static final int ATTRS_125_INDEX_54 = 54;


    public static final int ATTRS_19_INDEX_5 = 5;


    public static final int ATTRS_26_INDEX_15 = 15;


    public static final int ATTRS_76_INDEX_2 = 2;


    public static final int ATTRS_94_INDEX_7 = 7;


    public static final int ATTRS_125_INDEX_3 = 3;


    public static final int ATTRS_125_INDEX_55 = 55;


    public static final int ATTRS_19_INDEX_6 = 6;


    public static final int ATTRS_26_INDEX_16 = 16;


    /**
     * ATTRS_70[0] is 16843296, an id that also appears in ATTRS_108. The three ATTRS_70 positions
     * all have constants.
     */
    public static final int ATTRS_70_INDEX_0 = 0;


    public static final int ATTRS_94_INDEX_8 = 8;


    public static final int ATTRS_125_INDEX_4 = 4;


    public static final int ATTRS_125_INDEX_56 = 56;


    public static final int ATTRS_19_INDEX_7 = 7;


    public static final int ATTRS_26_INDEX_17 = 17;


    public static final int ATTRS_70_INDEX_1 = 1;


    /**
     * Constants for ATTRS_77 cover indexes 0 to 3. Its fifth entry, 2130969274 at index 4, has no
     * constant in this class.
     */
    public static final int ATTRS_77_INDEX_0 = 0;


    public static final int ATTRS_94_INDEX_9 = 9;


    /**
     * ATTRS_121[0] is 16842754. Its third entry, 16843087, also appears in ATTRS_26 at index 5.
     */
    public static final int ATTRS_121_INDEX_0 = 0;


    public static final int ATTRS_125_INDEX_5 = 5;


    /**
     * ATTRS_125 numbering jumps from 56 to 59 here. Positions 57 and 58 hold 2130969650 and
     * 2130969653 and have no constants. The values count positions, so they must not be renumbered
     * to close the gap, or they would point at the wrong ids.
     */
    public static final int ATTRS_125_INDEX_59 = 59;


    public static final int ATTRS_19_INDEX_8 = 8;


    public static final int ATTRS_26_INDEX_18 = 18;


    public static final int ATTRS_70_INDEX_2 = 2;


    public static final int ATTRS_77_INDEX_1 = 1;


    public static final int ATTRS_94_INDEX_10 = 10;


    public static final int ATTRS_121_INDEX_1 = 1;


    public static final int ATTRS_125_INDEX_6 = 6;


    public static final int ATTRS_125_INDEX_60 = 60;


    public static final int ATTRS_19_INDEX_9 = 9;


    public static final int ATTRS_26_INDEX_19 = 19;


    public static final int ATTRS_77_INDEX_2 = 2;


    public static final int ATTRS_94_INDEX_11 = 11;


    public static final int ATTRS_121_INDEX_2 = 2;


    public static final int ATTRS_125_INDEX_7 = 7;


    public static final int ATTRS_125_INDEX_61 = 61;


    public static final int ATTRS_19_INDEX_10 = 10;


    public static final int ATTRS_26_INDEX_20 = 20;


    /**
     * ATTRS_45 is {2130968681, 2130968682}. ATTRS_47 holds only 2130968681, so that id is at index
     * 0 in both arrays.
     */
    public static final int ATTRS_45_INDEX_0 = 0;


    /**
     * ATTRS_71[0] is 16842964, which is also the first entry of ATTRS_11 and ATTRS_133.
     */
    public static final int ATTRS_71_INDEX_0 = 0;


    public static final int ATTRS_77_INDEX_3 = 3;


    public static final int ATTRS_94_INDEX_12 = 12;


    public static final int ATTRS_125_INDEX_8 = 8;


    public static final int ATTRS_125_INDEX_62 = 62;


    public static final int ATTRS_19_INDEX_11 = 11;


    public static final int ATTRS_26_INDEX_21 = 21;


    public static final int ATTRS_45_INDEX_1 = 1;


    public static final int ATTRS_71_INDEX_1 = 1;


    public static final int ATTRS_94_INDEX_13 = 13;


    /**
     * ATTRS_122 has 26 entries, indexes 0 to 25, all with constants. Up to index 21 the entry
     * equals 2130969768 plus the index, but after 2130969789 the array skips 2130969790 and
     * 2130969792. Index 22 is 2130969791, not 2130969790.
     */
    public static final int ATTRS_122_INDEX_0 = 0;


    public static final int ATTRS_125_INDEX_9 = 9;


    public static final int ATTRS_125_INDEX_63 = 63;


    public static final int ATTRS_26_INDEX_22 = 22;


    public static final int ATTRS_71_INDEX_2 = 2;


    /**
     * ATTRS_78[0] is 2130968727, the same id as ATTRS_76[0].
     */
    public static final int ATTRS_78_INDEX_0 = 0;


    public static final int ATTRS_122_INDEX_1 = 1;


    public static final int ATTRS_125_INDEX_10 = 10;


    public static final int ATTRS_125_INDEX_64 = 64;


    public static final int ATTRS_26_INDEX_23 = 23;


    /**
     * ATTRS_46 has 17 entries, and this index selects 16842766. Its constants run 0 to 12 and then
     * 15 and 16.
     */
    public static final int ATTRS_46_INDEX_0 = 0;


    public static final int ATTRS_71_INDEX_3 = 3;


    public static final int ATTRS_78_INDEX_1 = 1;


    public static final int ATTRS_122_INDEX_2 = 2;


    public static final int ATTRS_125_INDEX_11 = 11;


    public static final int ATTRS_125_INDEX_65 = 65;


    public static final int ATTRS_26_INDEX_24 = 24;


    public static final int ATTRS_46_INDEX_1 = 1;


    public static final int ATTRS_71_INDEX_4 = 4;


    public static final int ATTRS_122_INDEX_3 = 3;


    public static final int ATTRS_125_INDEX_12 = 12;


    public static final int ATTRS_125_INDEX_66 = 66;


    /**
     * ATTRS_22 is {16843072, 2130969238}. Both positions have constants.
     */
    public static final int ATTRS_22_INDEX_0 = 0;


    public static final int ATTRS_26_INDEX_25 = 25;


    public static final int ATTRS_46_INDEX_2 = 2;


    public static final int ATTRS_71_INDEX_5 = 5;


    /**
     * ATTRS_79 holds exactly 2130969650 and 2130969653. Index 0 gives 2130969650 and
     * ATTRS_79_INDEX_1 gives 2130969653.
     */
    public static final int ATTRS_79_INDEX_0 = 0;


    public static final int ATTRS_122_INDEX_4 = 4;


    public static final int ATTRS_125_INDEX_13 = 13;


    public static final int ATTRS_22_INDEX_1 = 1;


    public static final int ATTRS_26_INDEX_26 = 26;


    public static final int ATTRS_46_INDEX_3 = 3;


    public static final int ATTRS_71_INDEX_6 = 6;


    public static final int ATTRS_79_INDEX_1 = 1;


    public static final int ATTRS_122_INDEX_5 = 5;


    public static final int ATTRS_125_INDEX_14 = 14;


    /**
     * ATTRS_126[0] is 16842804, which also leads ATTRS_17, ATTRS_81 and ATTRS_128.
     */
    public static final int ATTRS_126_INDEX_0 = 0;


    public static final int ATTRS_26_INDEX_27 = 27;


    public static final int ATTRS_46_INDEX_4 = 4;


    public static final int ATTRS_71_INDEX_7 = 7;


    public static final int ATTRS_122_INDEX_6 = 6;


    public static final int ATTRS_125_INDEX_15 = 15;


    public static final int ATTRS_126_INDEX_1 = 1;


    /**
     * ATTRS_23 has 22 entries, and index 0 is 16843039. Its constants run from 0 to 20.
     */
    public static final int ATTRS_23_INDEX_0 = 0;


    public static final int ATTRS_26_INDEX_28 = 28;


    public static final int ATTRS_46_INDEX_5 = 5;


    public static final int ATTRS_71_INDEX_8 = 8;


    /**
     * ATTRS_80 and ATTRS_81 differ only at index 0, 16843958 against 16842804. Both hold 16844159
     * at index 1 and 2130969369 at index 2.
     */
    public static final int ATTRS_80_INDEX_0 = 0;


    public static final int ATTRS_122_INDEX_7 = 7;


    public static final int ATTRS_125_INDEX_16 = 16;


    public static final int ATTRS_126_INDEX_2 = 2;


    public static final int ATTRS_23_INDEX_1 = 1;


    public static final int ATTRS_26_INDEX_29 = 29;


    public static final int ATTRS_46_INDEX_6 = 6;


    public static final int ATTRS_71_INDEX_9 = 9;


    public static final int ATTRS_80_INDEX_1 = 1;


    public static final int ATTRS_122_INDEX_8 = 8;


    public static final int ATTRS_125_INDEX_17 = 17;


    public static final int ATTRS_23_INDEX_2 = 2;


    public static final int ATTRS_26_INDEX_30 = 30;


    public static final int ATTRS_46_INDEX_7 = 7;


    public static final int ATTRS_71_INDEX_10 = 10;


    public static final int ATTRS_80_INDEX_2 = 2;


    /**
     * ATTRS_102 holds the single id 2130969446, which is also ATTRS_30[1]. Index 0 is the only
     * valid position.
     */
    public static final int ATTRS_102_INDEX_0 = 0;


    public static final int ATTRS_122_INDEX_9 = 9;


    public static final int ATTRS_125_INDEX_18 = 18;


    public static final int ATTRS_23_INDEX_3 = 3;


    public static final int ATTRS_26_INDEX_31 = 31;


    public static final int ATTRS_46_INDEX_8 = 8;


    public static final int ATTRS_71_INDEX_11 = 11;


    public static final int ATTRS_122_INDEX_10 = 10;


    public static final int ATTRS_125_INDEX_19 = 19;


    public static final int ATTRS_23_INDEX_4 = 4;


    public static final int ATTRS_26_INDEX_32 = 32;


    public static final int ATTRS_46_INDEX_9 = 9;


    public static final int ATTRS_71_INDEX_12 = 12;


    /**
     * ATTRS_81[0] is 16842804. See ATTRS_80_INDEX_0 for how the two arrays line up.
     */
    public static final int ATTRS_81_INDEX_0 = 0;


    public static final int ATTRS_122_INDEX_11 = 11;


    public static final int ATTRS_125_INDEX_20 = 20;


    public static final int ATTRS_23_INDEX_5 = 5;


    public static final int ATTRS_26_INDEX_33 = 33;


    public static final int ATTRS_46_INDEX_10 = 10;


    public static final int ATTRS_71_INDEX_13 = 13;


    public static final int ATTRS_81_INDEX_1 = 1;


    public static final int ATTRS_122_INDEX_12 = 12;


    public static final int ATTRS_125_INDEX_21 = 21;


    public static final int ATTRS_23_INDEX_6 = 6;


    public static final int ATTRS_26_INDEX_34 = 34;


    public static final int ATTRS_46_INDEX_11 = 11;


    public static final int ATTRS_71_INDEX_14 = 14;


    public static final int ATTRS_81_INDEX_2 = 2;


    public static final int ATTRS_122_INDEX_13 = 13;


    public static final int ATTRS_125_INDEX_22 = 22;


    public static final int ATTRS_23_INDEX_7 = 7;


    public static final int ATTRS_26_INDEX_35 = 35;


    public static final int ATTRS_46_INDEX_12 = 12;


    public static final int ATTRS_71_INDEX_15 = 15;


    public static final int ATTRS_122_INDEX_14 = 14;


    public static final int ATTRS_125_INDEX_23 = 23;


    public static final int ATTRS_23_INDEX_8 = 8;


    public static final int ATTRS_26_INDEX_36 = 36;


    /**
     * The ATTRS_46 constants jump from 12 to 15. Positions 13 and 14 hold 2130969650 and
     * 2130969653, and index 15 gives 2130969684.
     */
    public static final int ATTRS_46_INDEX_15 = 15;


    public static final int ATTRS_71_INDEX_16 = 16;


    /**
     * ATTRS_82 is {2130968867, 2130969267}. Its two constants are 0 and 1.
     */
    public static final int ATTRS_82_INDEX_0 = 0;


    /**
     * ATTRS_107 holds the single id 2130968688.
     */
    public static final int ATTRS_107_INDEX_0 = 0;


    public static final int ATTRS_122_INDEX_15 = 15;


    public static final int ATTRS_125_INDEX_24 = 24;


    /**
     * Gives 2130968689. ATTRS_23 runs from 2130968683 at index 4 to 2130968687 at index 8 and then
     * skips 2130968688.
     */
    public static final int ATTRS_23_INDEX_9 = 9;


    public static final int ATTRS_26_INDEX_37 = 37;


    public static final int ATTRS_46_INDEX_16 = 16;


    /**
     * The ATTRS_71 constants jump from 16 to 19. Positions 17 and 18 are 2130969650 and
     * 2130969653, so index 19 selects 2130969739.
     */
    public static final int ATTRS_71_INDEX_19 = 19;


    public static final int ATTRS_82_INDEX_1 = 1;


    public static final int ATTRS_122_INDEX_16 = 16;


    public static final int ATTRS_125_INDEX_25 = 25;


    public static final int ATTRS_23_INDEX_10 = 10;


    /**
     * Gives 2130969684. Position 38, which holds 2130969653, has no constant, so the ATTRS_26
     * numbering goes 37, 39, 40, 41.
     */
    public static final int ATTRS_26_INDEX_39 = 39;


    public static final int ATTRS_71_INDEX_20 = 20;


    public static final int ATTRS_122_INDEX_17 = 17;


    public static final int ATTRS_125_INDEX_26 = 26;


    public static final int ATTRS_23_INDEX_11 = 11;


    public static final int ATTRS_26_INDEX_40 = 40;


    /**
     * ATTRS_47 is the one-entry array {2130968681}.
     */
    public static final int ATTRS_47_INDEX_0 = 0;


    /**
     * ATTRS_83 has five entries, 2130969389 first. All five positions have constants.
     */
    public static final int ATTRS_83_INDEX_0 = 0;


    /**
     * ATTRS_109 has ten entries, starting with 2130968957. All ten positions have constants.
     */
    public static final int ATTRS_109_INDEX_0 = 0;


    public static final int ATTRS_122_INDEX_18 = 18;


    public static final int ATTRS_125_INDEX_27 = 27;


    public static final int ATTRS_23_INDEX_12 = 12;


    public static final int ATTRS_26_INDEX_41 = 41;


    /**
     * ATTRS_72 is {2130968820, 2130969647, 2130969705}. ATTRS_27 holds the last two at indexes 4
     * and 6.
     */
    public static final int ATTRS_72_INDEX_0 = 0;


    public static final int ATTRS_83_INDEX_1 = 1;


    public static final int ATTRS_109_INDEX_1 = 1;


    public static final int ATTRS_122_INDEX_19 = 19;


    public static final int ATTRS_125_INDEX_28 = 28;


    public static final int ATTRS_23_INDEX_13 = 13;


    /**
     * ATTRS_48 is {2130969255, 2130969370}.
     */
    public static final int ATTRS_48_INDEX_0 = 0;


    public static final int ATTRS_72_INDEX_1 = 1;


    public static final int ATTRS_83_INDEX_2 = 2;


    public static final int ATTRS_109_INDEX_2 = 2;


    public static final int ATTRS_122_INDEX_20 = 20;


    public static final int ATTRS_125_INDEX_29 = 29;


    public static final int ATTRS_23_INDEX_14 = 14;


    /**
     * ATTRS_27[0] is 2130968821. Its constants cover all seven positions, 0 to 6.
     */
    public static final int ATTRS_27_INDEX_0 = 0;


    public static final int ATTRS_48_INDEX_1 = 1;


    public static final int ATTRS_72_INDEX_2 = 2;


    public static final int ATTRS_83_INDEX_3 = 3;


    public static final int ATTRS_109_INDEX_3 = 3;


    public static final int ATTRS_122_INDEX_21 = 21;


    public static final int ATTRS_125_INDEX_30 = 30;


    /**
     * ATTRS_11[0] is 16842964. Its eight positions all have constants.
     */
    public static final int ATTRS_11_INDEX_0 = 0;


    public static final int ATTRS_23_INDEX_15 = 15;


    public static final int ATTRS_27_INDEX_1 = 1;


    public static final int ATTRS_83_INDEX_4 = 4;


    public static final int ATTRS_109_INDEX_4 = 4;


    /**
     * Selects 2130969791. This is the first index where ATTRS_122 stops being a run of consecutive
     * ids.
     */
    public static final int ATTRS_122_INDEX_22 = 22;


    public static final int ATTRS_125_INDEX_31 = 31;


    public static final int ATTRS_11_INDEX_1 = 1;


    public static final int ATTRS_23_INDEX_16 = 16;


    public static final int ATTRS_27_INDEX_2 = 2;


    /**
     * The constants for ATTRS_73 begin at 1, where the entry is 2130968989. Position 0 (16843277)
     * and position 5 (2130969524) have no constant in this class.
     */
    public static final int ATTRS_73_INDEX_1 = 1;


    /**
     * Gives 2130968963, because ATTRS_109 has no 2130968962 after 2130968961 at index 4.
     */
    public static final int ATTRS_109_INDEX_5 = 5;


    public static final int ATTRS_122_INDEX_23 = 23;


    public static final int ATTRS_125_INDEX_32 = 32;


    public static final int ATTRS_11_INDEX_2 = 2;


    public static final int ATTRS_23_INDEX_17 = 17;


    public static final int ATTRS_27_INDEX_3 = 3;


    public static final int ATTRS_73_INDEX_2 = 2;


    public static final int ATTRS_109_INDEX_6 = 6;


    public static final int ATTRS_122_INDEX_24 = 24;


    public static final int ATTRS_125_INDEX_33 = 33;


    public static final int ATTRS_11_INDEX_3 = 3;


    public static final int ATTRS_23_INDEX_18 = 18;


    public static final int ATTRS_27_INDEX_4 = 4;


    /**
     * ATTRS_51 is {16843017, 16843264, 2130969157}. Each of its three positions has a constant.
     */
    public static final int ATTRS_51_INDEX_0 = 0;


    public static final int ATTRS_73_INDEX_3 = 3;


    public static final int ATTRS_109_INDEX_7 = 7;


    public static final int ATTRS_122_INDEX_25 = 25;


    public static final int ATTRS_125_INDEX_34 = 34;


    public static final int ATTRS_11_INDEX_4 = 4;


    public static final int ATTRS_23_INDEX_19 = 19;


    public static final int ATTRS_27_INDEX_5 = 5;


    public static final int ATTRS_51_INDEX_1 = 1;


    public static final int ATTRS_73_INDEX_4 = 4;


    public static final int ATTRS_109_INDEX_8 = 8;


    public static final int ATTRS_125_INDEX_35 = 35;


    public static final int ATTRS_11_INDEX_5 = 5;


    /**
     * Gives 2130969650. The last entry of ATTRS_23, 2130969653 at index 21, has no constant here.
     */
    public static final int ATTRS_23_INDEX_20 = 20;


    public static final int ATTRS_27_INDEX_6 = 6;


    public static final int ATTRS_51_INDEX_2 = 2;


    /**
     * Gives 2130969605, skipping index 5 of ATTRS_73.
     */
    public static final int ATTRS_73_INDEX_6 = 6;


    public static final int ATTRS_109_INDEX_9 = 9;


    /**
     * ATTRS_123[0] is 16842901, also the entry at ATTRS_26_INDEX_1.
     */
    public static final int ATTRS_123_INDEX_0 = 0;


    public static final int ATTRS_125_INDEX_36 = 36;


    public static final int ATTRS_11_INDEX_6 = 6;


    public static final int ATTRS_73_INDEX_7 = 7;


    public static final int ATTRS_123_INDEX_1 = 1;


    public static final int ATTRS_125_INDEX_37 = 37;


    public static final int ATTRS_11_INDEX_7 = 7;


    public static final int ATTRS_73_INDEX_8 = 8;


    public static final int ATTRS_123_INDEX_2 = 2;


    public static final int ATTRS_125_INDEX_38 = 38;


    /**
     * ATTRS_29 is {2130968865, 2130968868}.
     */
    public static final int ATTRS_29_INDEX_0 = 0;


    public static final int ATTRS_73_INDEX_9 = 9;


    public static final int ATTRS_123_INDEX_3 = 3;


    public static final int ATTRS_125_INDEX_39 = 39;


    /**
     * ATTRS_26[0] is 16842804.
     */
    public static final int ATTRS_26_INDEX_0 = 0;


    public static final int ATTRS_29_INDEX_1 = 1;


    public static final int ATTRS_123_INDEX_4 = 4;


    public static final int ATTRS_125_INDEX_40 = 40;


    /**
     * ATTRS_13 holds three consecutive ids, 2130969361 to 2130969363, so index k gives 2130969361
     * + k.
     */
    public static final int ATTRS_13_INDEX_0 = 0;


    public static final int ATTRS_26_INDEX_1 = 1;


    /**
     * ATTRS_74 indexes 0 to 3 hold 16843191 to 16843194, the same ids that ATTRS_71 holds at
     * indexes 1 to 4. An index meant for one array is off by one in the other.
     */
    public static final int ATTRS_74_INDEX_0 = 0;


    public static final int ATTRS_113_INDEX_0 = 0;


    public static final int ATTRS_123_INDEX_5 = 5;


    public static final int ATTRS_125_INDEX_41 = 41;


    public static final int ATTRS_13_INDEX_1 = 1;


    public static final int ATTRS_26_INDEX_2 = 2;


    /**
     * ATTRS_30[0] is 2130968866, one above ATTRS_29[0].
     */
    public static final int ATTRS_30_INDEX_0 = 0;


    public static final int ATTRS_74_INDEX_1 = 1;


    /**
     * ATTRS_93[0] is 16843093. With ATTRS_93_INDEX_1 to ATTRS_93_INDEX_4, it covers all five
     * entries.
     */
    public static final int ATTRS_93_INDEX_0 = 0;


    public static final int ATTRS_113_INDEX_1 = 1;


    public static final int ATTRS_123_INDEX_6 = 6;


    public static final int ATTRS_125_INDEX_42 = 42;


    public static final int ATTRS_13_INDEX_2 = 2;


    public static final int ATTRS_26_INDEX_3 = 3;


    public static final int ATTRS_30_INDEX_1 = 1;


    public static final int ATTRS_74_INDEX_2 = 2;


    public static final int ATTRS_93_INDEX_1 = 1;


    public static final int ATTRS_113_INDEX_2 = 2;


    public static final int ATTRS_123_INDEX_7 = 7;


    public static final int ATTRS_125_INDEX_43 = 43;


    public static final int ATTRS_26_INDEX_4 = 4;


    public static final int ATTRS_30_INDEX_2 = 2;


    public static final int ATTRS_74_INDEX_3 = 3;


    public static final int ATTRS_93_INDEX_2 = 2;


    public static final int ATTRS_113_INDEX_3 = 3;


    public static final int ATTRS_123_INDEX_8 = 8;


    public static final int ATTRS_125_INDEX_44 = 44;


    public static final int ATTRS_26_INDEX_5 = 5;


    public static final int ATTRS_74_INDEX_4 = 4;


    public static final int ATTRS_93_INDEX_3 = 3;


    public static final int ATTRS_113_INDEX_4 = 4;


    public static final int ATTRS_123_INDEX_9 = 9;


    /**
     * Selects 2130969182, the last entry before ATTRS_125 jumps to 2130969550 at index 46.
     */
    public static final int ATTRS_125_INDEX_45 = 45;


    /**
     * final fixes only the array reference. Any code can still write an element, and because one
     * shared instance is read everywhere, such a write changes the value for every reader. ATTRS_1
     * holds 29 ids in ascending order.
     */
    public static final int[] ATTRS_1 = {2130968658, 2130968665, 2130968666, 2130968939, 2130968940, 2130968941, 2130968942, 2130968943, 2130968944, 2130968983, 2130969013, 2130969014, 2130969050, 2130969168, 2130969175, 2130969183, 2130969184, 2130969188, 2130969209, 2130969244, 2130969388, 2130969518, 2130969579, 2130969596, 2130969597, 2130969747, 2130969751, 2130969887, 2130969900};


    /**
     * A one-entry array, so 0 is its only valid index.
     */
    public static final int[] ATTRS_2 = {16842931};


    /**
     * Its single id 16843071 also appears at index 0 of ATTRS_25 and index 3 of ATTRS_125.
     */
    public static final int[] ATTRS_3 = {16843071};


    /**
     * ATTRS_4 has length 0, so every index throws ArrayIndexOutOfBoundsException and a loop over
     * it runs zero times. No ATTRS_4_INDEX constant is declared in this class.
     */
    public static final int[] ATTRS_4 = {};


    /**
     * Five of the six ids here, 2130968658, 2130968665, 2130969168, 2130969751 and 2130969900,
     * also appear in ATTRS_1, but at different positions.
     */
    public static final int[] ATTRS_5 = {2130968658, 2130968665, 2130968876, 2130969168, 2130969751, 2130969900};


    public static final int[] ATTRS_6 = {2130969078, 2130969215};


    public static final int[] ATTRS_7 = {16842994, 2130968722, 2130968723, 2130969376, 2130969377, 2130969513, 2130969688, 2130969702};


    public static final int[] ATTRS_8 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};


    public static final int[] ATTRS_9 = {16842960, 16843161};


    public static final int[] ATTRS_10 = {16843161, 16843849, 16843850, 16843851};


    /**
     * The indexes for these eight entries are ATTRS_11_INDEX_0 to ATTRS_11_INDEX_7. For example,
     * index 3 is 2130969050.
     */
    public static final int[] ATTRS_11 = {16842964, 16843919, 16844096, 2130969050, 2130969079, 2130969366, 2130969367, 2130969737};


    public static final int[] ATTRS_12 = {2130969731, 2130969732, 2130969734, 2130969735};


    public static final int[] ATTRS_13 = {2130969361, 2130969362, 2130969363};


    public static final int[] ATTRS_14 = {16843033, 2130969721, 2130969885, 2130969886};


    public static final int[] ATTRS_15 = {16843074, 2130969880, 2130969881, 2130969882};


    public static final int[] ATTRS_16 = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};


    public static final int[] ATTRS_17 = {16842804, 2130968650, 2130968651, 2130968652, 2130968653, 2130968654, 2130969029, 2130969030, 2130969031, 2130969032, 2130969034, 2130969035, 2130969036, 2130969037, 2130969054, 2130969112, 2130969145, 2130969154, 2130969273, 2130969369, 2130969801, 2130969856};


    /**
     * A long literal like this one adds one store instruction per entry to the class's static
     * initializer, which the JVM limits to 64 KB of bytecode.
     */
    public static final int[] ATTRS_18 = {16842839, 16842926, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968591, 2130968592, 2130968593, 2130968594, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609, 2130968610, 2130968611, 2130968612, 2130968613, 2130968614, 2130968619, 2130968623, 2130968624, 2130968625, 2130968626, 2130968649, 2130968696, 2130968715, 2130968716, 2130968717, 2130968718, 2130968719, 2130968725, 2130968726, 2130968819, 2130968829, 2130968889, 2130968890, 2130968891, 2130968893, 2130968894, 2130968895, 2130968896, 2130968913, 2130968915, 2130968926, 2130968954, 2130969003, 2130969008, 2130969009, 2130969019, 2130969024, 2130969041, 2130969042, 2130969046, 2130969047, 2130969049, 2130969183, 2130969203, 2130969372, 2130969373, 2130969374, 2130969375, 2130969378, 2130969379, 2130969380, 2130969381, 2130969382, 2130969383, 2130969384, 2130969385, 2130969386, 2130969547, 2130969548, 2130969549, 2130969578, 2130969580, 2130969604, 2130969606, 2130969607, 2130969608, 2130969640, 2130969643, 2130969645, 2130969646, 2130969713, 2130969714, 2130969764, 2130969824, 2130969826, 2130969827, 2130969828, 2130969830, 2130969831, 2130969832, 2130969833, 2130969844, 2130969845, 2130969902, 2130969903, 2130969905, 2130969906, 2130969954, 2130969969, 2130969970, 2130969971, 2130969972, 2130969973, 2130969974, 2130969975, 2130969976, 2130969977, 2130969978};


    public static final int[] ATTRS_19 = {2130968659, 2130968669, 2130968670, 2130968672, 2130968673, 2130968674, 2130969185, 2130969186, 2130969458, 2130969526, 2130969952, 2130969953};


    public static final int[] ATTRS_20 = {16843065, 2130969173, 2130969210, 2130969474, 2130969677, 2130969679, 2130969915, 2130969918, 2130969920};


    public static final int[] ATTRS_21 = {2130968667, 2130969050, 2130969096, 2130969097, 2130969098, 2130969099, 2130969100, 2130969176, 2130969517, 2130969540, 2130969542, 2130969543};


    public static final int[] ATTRS_22 = {16843072, 2130969238};


    public static final int[] ATTRS_23 = {16843039, 16843040, 16843840, 2130968667, 2130968683, 2130968684, 2130968685, 2130968686, 2130968687, 2130968689, 2130968690, 2130968691, 2130969161, 2130969415, 2130969416, 2130969417, 2130969540, 2130969542, 2130969543, 2130969546, 2130969650, 2130969653};


    public static final int[] ATTRS_24 = {2130968632};


    public static final int[] ATTRS_25 = {16843071, 16843072, 2130968795, 2130968796, 2130968797, 2130968799, 2130968800, 2130968801, 2130968945, 2130968946, 2130968948, 2130968949, 2130968951};


    /**
     * The 42 entries of ATTRS_26 are reached through constants for every index from 0 to 41 except
     * 38.
     */
    public static final int[] ATTRS_26 = {16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968822, 2130968823, 2130968827, 2130968828, 2130968830, 2130968831, 2130968832, 2130968834, 2130968835, 2130968836, 2130968837, 2130968838, 2130968839, 2130968840, 2130968845, 2130968846, 2130968847, 2130968849, 2130968869, 2130968870, 2130968871, 2130968872, 2130968873, 2130968874, 2130968875, 2130969066, 2130969174, 2130969189, 2130969194, 2130969622, 2130969650, 2130969653, 2130969684, 2130969846, 2130969861};


    public static final int[] ATTRS_27 = {2130968821, 2130968841, 2130968842, 2130968843, 2130969647, 2130969703, 2130969705};


    public static final int[] ATTRS_28 = {2130969211, 2130969213, 2130969214};


    public static final int[] ATTRS_29 = {2130968865, 2130968868};


    public static final int[] ATTRS_30 = {2130968866, 2130969446, 2130969648};


    public static final int[] ATTRS_31 = {2130968880, 2130968881, 2130968882, 2130968952, 2130969081, 2130969082, 2130969083, 2130969084, 2130969085, 2130969086, 2130969087, 2130969088, 2130969095, 2130969156, 2130969462, 2130969630, 2130969632, 2130969738, 2130969887, 2130969889, 2130969890, 2130969897, 2130969901};


    public static final int[] ATTRS_32 = {2130969288, 2130969289};


    public static final int[] ATTRS_33 = {16843173, 16843551, 16844359, 2130968633, 2130969269};


    public static final int[] ATTRS_34 = {16843015, 2130968720, 2130968727, 2130968728};


    /**
     * ATTRS_35 starts with 16842948, and that same first id appears in ATTRS_36, ATTRS_38,
     * ATTRS_63, ATTRS_105 and ATTRS_134.
     */
    public static final int[] ATTRS_35 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968637, 2130968638, 2130968678, 2130968679, 2130968680, 2130968814, 2130968934, 2130968935, 2130969028, 2130969125, 2130969126, 2130969127, 2130969128, 2130969129, 2130969130, 2130969131, 2130969132, 2130969133, 2130969134, 2130969135, 2130969136, 2130969137, 2130969139, 2130969140, 2130969141, 2130969142, 2130969143, 2130969164, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969310, 2130969311, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969318, 2130969319, 2130969320, 2130969321, 2130969322, 2130969323, 2130969324, 2130969325, 2130969326, 2130969327, 2130969328, 2130969329, 2130969330, 2130969331, 2130969332, 2130969333, 2130969334, 2130969335, 2130969340, 2130969341, 2130969345, 2130969346, 2130969347, 2130969348, 2130969349, 2130969350, 2130969351, 2130969354, 2130969365, 2130969507, 2130969508, 2130969555, 2130969563, 2130969571, 2130969598, 2130969599, 2130969600, 2130969923, 2130969925, 2130969927, 2130969959};


    /**
     * ATTRS_36 overlaps heavily with ATTRS_35 and ATTRS_38, but the contents differ, so
     * equal-looking arrays do not share positions.
     */
    public static final int[] ATTRS_36 = {16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997, 16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699, 16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968678, 2130968679, 2130968680, 2130968814, 2130968853, 2130968854, 2130968855, 2130968856, 2130968857, 2130968931, 2130968934, 2130968935, 2130969125, 2130969126, 2130969127, 2130969128, 2130969129, 2130969130, 2130969131, 2130969132, 2130969133, 2130969134, 2130969135, 2130969136, 2130969137, 2130969139, 2130969140, 2130969141, 2130969142, 2130969143, 2130969164, 2130969281, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969310, 2130969311, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969318, 2130969319, 2130969320, 2130969321, 2130969322, 2130969323, 2130969324, 2130969325, 2130969326, 2130969327, 2130969328, 2130969329, 2130969330, 2130969331, 2130969332, 2130969333, 2130969334, 2130969335, 2130969340, 2130969341, 2130969345, 2130969346, 2130969347, 2130969348, 2130969349, 2130969350, 2130969351, 2130969354, 2130969359, 2130969365};


    public static final int[] ATTRS_37 = {2130968937, 2130969567};


    /**
     * ATTRS_38 has entries in common with ATTRS_35, such as the block starting 16843551, but it
     * inserts 16843189 and 16843190 earlier, which shifts every later entry.
     */
    public static final int[] ATTRS_38 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968637, 2130968638, 2130968678, 2130968679, 2130968680, 2130968814, 2130968930, 2130968934, 2130968935, 2130969001, 2130969028, 2130969125, 2130969126, 2130969127, 2130969128, 2130969129, 2130969130, 2130969131, 2130969132, 2130969133, 2130969134, 2130969135, 2130969136, 2130969137, 2130969139, 2130969140, 2130969141, 2130969142, 2130969143, 2130969164, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969309, 2130969310, 2130969311, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969318, 2130969319, 2130969320, 2130969321, 2130969322, 2130969323, 2130969324, 2130969325, 2130969326, 2130969327, 2130969328, 2130969329, 2130969330, 2130969332, 2130969333, 2130969334, 2130969335, 2130969340, 2130969341, 2130969345, 2130969346, 2130969347, 2130969348, 2130969349, 2130969350, 2130969351, 2130969354, 2130969365, 2130969507, 2130969508, 2130969555, 2130969563, 2130969571, 2130969600, 2130969925, 2130969927};


    public static final int[] ATTRS_39 = {2130969268, 2130969736};


    public static final int[] ATTRS_40 = {16842931, 2130969285, 2130969286, 2130969287, 2130969336, 2130969352, 2130969353};


    public static final int[] ATTRS_41 = {2130968647, 2130968977, 2130968978, 2130968979, 2130968980, 2130968981, 2130968982, 2130968984, 2130968985, 2130968986, 2130969470};


    public static final int[] ATTRS_42 = {2130968645, 2130968646, 2130968675, 2130968888, 2130969033, 2130969160, 2130969712, 2130969868};


    /**
     * A one-entry array holding 2130969050, an id that many larger arrays here also contain.
     */
    public static final int[] ATTRS_43 = {2130969050};


    public static final int[] ATTRS_44 = {2130968879, 2130969050, 2130969089, 2130969174, 2130969684, 2130969698};


    public static final int[] ATTRS_45 = {2130968681, 2130968682};


    public static final int[] ATTRS_46 = {16842766, 2130968667, 2130968668, 2130968695, 2130969050, 2130969066, 2130969101, 2130969102, 2130969174, 2130969187, 2130969460, 2130969595, 2130969622, 2130969650, 2130969653, 2130969684, 2130969945};


    public static final int[] ATTRS_47 = {2130968681};


    public static final int[] ATTRS_48 = {2130969255, 2130969370};


    public static final int[] ATTRS_49 = {2130969146, 2130969147, 2130969148, 2130969149, 2130969150, 2130969151, 2130969152};


    public static final int[] ATTRS_50 = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969144, 2130969153, 2130969154, 2130969155, 2130969932};


    public static final int[] ATTRS_51 = {16843017, 16843264, 2130969157};


    public static final int[] ATTRS_52 = {16842755, 16842960, 16842961};


    public static final int[] ATTRS_53 = {16842755, 16842961};


    public static final int[] ATTRS_54 = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};


    public static final int[] ATTRS_55 = {16843173, 16844052};


    public static final int[] ATTRS_56 = {2130968635, 2130968692, 2130968713, 2130968953, 2130968974, 2130969204, 2130969205, 2130969206, 2130969207, 2130969538, 2130969624, 2130969625, 2130969627, 2130969961};


    public static final int[] ATTRS_57 = {2130969415, 2130969416, 2130969417, 2130969540, 2130969542, 2130969543, 2130969546};


    public static final int[] ATTRS_58 = {16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968976, 2130969159, 2130969507, 2130969509, 2130969923, 2130969925, 2130969927};


    public static final int[] ATTRS_59 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968976, 2130969159, 2130969507, 2130969509, 2130969925, 2130969927, 2130969963, 2130969964, 2130969965, 2130969966, 2130969967};


    public static final int[] ATTRS_60 = {2130968976, 2130969028, 2130969159, 2130969266, 2130969509, 2130969555, 2130969557, 2130969558, 2130969559, 2130969560, 2130969706, 2130969925};


    public static final int[] ATTRS_61 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968976, 2130969159, 2130969507, 2130969509, 2130969925, 2130969927, 2130969962, 2130969963, 2130969964, 2130969965, 2130969966};


    public static final int[] ATTRS_62 = {2130969159, 2130969509, 2130969510, 2130969511, 2130969528, 2130969530, 2130969531, 2130969929, 2130969930, 2130969931, 2130969956, 2130969957, 2130969958};


    public static final int[] ATTRS_63 = {16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702, 2130968678, 2130968679, 2130968680, 2130968814, 2130968934, 2130968935, 2130969164, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969310, 2130969311, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969318, 2130969319, 2130969320, 2130969321, 2130969322, 2130969323, 2130969325, 2130969326, 2130969327, 2130969328, 2130969329, 2130969330, 2130969331, 2130969332, 2130969333, 2130969334, 2130969335, 2130969340, 2130969341, 2130969345, 2130969346, 2130969347, 2130969348, 2130969349, 2130969350, 2130969351, 2130969354, 2130969365, 2130969459, 2130969464, 2130969473, 2130969477};


    public static final int[] ATTRS_64 = {16842927, 16842948, 16843046, 16843047, 16843048, 2130969014, 2130969022, 2130969465, 2130969683};


    public static final int[] ATTRS_65 = {16842931, 16842996, 16842997, 16843137};


    public static final int[] ATTRS_66 = {2130969208, 2130969212};


    public static final int[] ATTRS_67 = {16843436, 16843437};


    public static final int[] ATTRS_68 = {2130968660, 2130968661, 2130968662, 2130968663};


    public static final int[] ATTRS_69 = {2130969418, 2130969419, 2130969420, 2130969421, 2130969422, 2130969423};


    public static final int[] ATTRS_70 = {16843296, 2130969700, 2130969701};


    /**
     * ATTRS_71 has 21 entries. Its constants cover 0 to 16, 19 and 20.
     */
    public static final int[] ATTRS_71 = {16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968667, 2130968668, 2130968962, 2130969050, 2130969188, 2130969190, 2130969191, 2130969192, 2130969195, 2130969196, 2130969622, 2130969650, 2130969653, 2130969739, 2130969740};


    public static final int[] ATTRS_72 = {2130968820, 2130969647, 2130969705};


    public static final int[] ATTRS_73 = {16843277, 2130968989, 2130968990, 2130968991, 2130968992, 2130969524, 2130969605, 2130969979, 2130969980, 2130969981};


    /**
     * ATTRS_74 has ten entries, all with constants. The last, 2130969261, is also ATTRS_94[11].
     */
    public static final int[] ATTRS_74 = {16843191, 16843192, 16843193, 16843194, 2130969236, 2130969248, 2130969249, 2130969256, 2130969257, 2130969261};


    public static final int[] ATTRS_75 = {16843237, 2130968798, 2130968822, 2130968824, 2130968825, 2130968826, 2130968827, 2130969622, 2130969650, 2130969653, 2130969733, 2130969739, 2130969740};


    public static final int[] ATTRS_76 = {2130968727, 2130968813, 2130969946};


    public static final int[] ATTRS_77 = {2130969015, 2130969020, 2130969021, 2130969023, 2130969274};


    public static final int[] ATTRS_78 = {2130968727, 2130969946};


    public static final int[] ATTRS_79 = {2130969650, 2130969653};


    public static final int[] ATTRS_80 = {16843958, 16844159, 2130969369};


    public static final int[] ATTRS_81 = {16842804, 16844159, 2130969369};


    public static final int[] ATTRS_82 = {2130968867, 2130969267};


    public static final int[] ATTRS_83 = {2130969389, 2130969391, 2130969517, 2130969748, 2130969888};


    public static final int[] ATTRS_84 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};


    public static final int[] ATTRS_85 = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968595, 2130968615, 2130968617, 2130968634, 2130968938, 2130969195, 2130969196, 2130969527, 2130969678, 2130969908};


    public static final int[] ATTRS_86 = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969594, 2130969741};


    public static final int[] ATTRS_87 = {2130969478, 2130969479, 2130969480, 2130969481, 2130969482, 2130969483};


    public static final int[] ATTRS_88 = {2130968637, 2130968638, 2130969028, 2130969506, 2130969508, 2130969555, 2130969598, 2130969599, 2130969600, 2130969925};


    public static final int[] ATTRS_89 = {2130969529, 2130969532};


    public static final int[] ATTRS_90 = {2130968642, 2130968975, 2130969281, 2130969484, 2130969507, 2130969685};


    public static final int[] ATTRS_91 = {2130968993, 2130969282};


    public static final int[] ATTRS_92 = {2130969798, 2130969799, 2130969800};


    public static final int[] ATTRS_93 = {16843093, 16843097, 16843173, 2130969414, 2130969650};


    /**
     * ATTRS_94 has 14 entries, and the constants cover indexes 0 to 13.
     */
    public static final int[] ATTRS_94 = {2130968667, 2130969050, 2130969234, 2130969235, 2130969240, 2130969241, 2130969245, 2130969246, 2130969247, 2130969259, 2130969260, 2130969261, 2130969272, 2130969466};


    public static final int[] ATTRS_95 = {2130969167, 2130969243, 2130969467, 2130969540, 2130969546};


    public static final int[] ATTRS_96 = {16842931, 16842964, 16842973, 16843039, 2130968698, 2130969020, 2130969021, 2130969039, 2130969050, 2130969167, 2130969235, 2130969237, 2130969239, 2130969240, 2130969241, 2130969242, 2130969247, 2130969248, 2130969249, 2130969250, 2130969251, 2130969252, 2130969253, 2130969254, 2130969258, 2130969261, 2130969262, 2130969466, 2130969650, 2130969653, 2130969742, 2130969743, 2130969744, 2130969745, 2130969909};


    public static final int[] ATTRS_97 = {2130968864, 2130969796};


    public static final int[] ATTRS_98 = {2130968648, 2130969025, 2130969026, 2130969027, 2130969368, 2130969455, 2130969463, 2130969512, 2130969522, 2130969534, 2130969623, 2130969716, 2130969717, 2130969718, 2130969719, 2130969720, 2130969910, 2130969911, 2130969912};


    public static final int[] ATTRS_99 = {16843126, 16843465, 2130969537};


    public static final int[] ATTRS_100 = {2130969730};


    public static final int[] ATTRS_101 = {16842972, 16843551, 2130969324, 2130969507, 2130969959};


    public static final int[] ATTRS_102 = {2130969446};


    public static final int[] ATTRS_103 = {2130969475, 2130969951};


    public static final int[] ATTRS_104 = {2130969539, 2130969545};


    public static final int[] ATTRS_105 = {16842948, 16842987, 16842993, 2130969103, 2130969104, 2130969105, 2130969106, 2130969107, 2130969283, 2130969621, 2130969711, 2130969722};


    public static final int[] ATTRS_106 = {2130969217};


    public static final int[] ATTRS_107 = {2130968688};


    public static final int[] ATTRS_108 = {16842970, 16843039, 16843296, 16843364, 2130968869, 2130968929, 2130968994, 2130969162, 2130969197, 2130969280, 2130969601, 2130969602, 2130969638, 2130969639, 2130969746, 2130969755, 2130969960};


    public static final int[] ATTRS_109 = {2130968957, 2130968958, 2130968959, 2130968960, 2130968961, 2130968963, 2130968964, 2130968965, 2130968966, 2130968967};


    public static final int[] ATTRS_110 = {2130968945, 2130968946, 2130968947, 2130968948, 2130968949, 2130968950, 2130968951, 2130969650, 2130969653, 2130969739, 2130969740};


    public static final int[] ATTRS_111 = {16842766, 16842788, 16843078, 16843486, 16843487, 2130969165, 2130969166, 2130969270, 2130969271, 2130969869, 2130969870, 2130969871, 2130969872, 2130969873, 2130969877, 2130969878, 2130969879, 2130969883, 2130969915, 2130969916, 2130969917, 2130969919};


    public static final int[] ATTRS_112 = {2130969708, 2130969709, 2130969710};


    /**
     * ATTRS_113 has eight entries. Indexes 4 and 5 hold 2130968667 and 2130968668, the same pair
     * ATTRS_46 holds at 1 and 2.
     */
    public static final int[] ATTRS_113 = {16843039, 2130968616, 2130968639, 2130968664, 2130968667, 2130968668, 2130969050, 2130969456};


    public static final int[] ATTRS_114 = {16842930, 16843126, 16843131, 16843362, 2130969579};


    public static final int[] ATTRS_115 = {16842960, 2130968936};


    /**
     * The contents equal ATTRS_8, but each array literal creates its own object. ATTRS_8 ==
     * ATTRS_116 is false while Arrays.equals returns true, and writing one leaves the other
     * unchanged.
     */
    public static final int[] ATTRS_116 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};


    /**
     * Its single id 16843161 is also ATTRS_9[1] and ATTRS_10[0].
     */
    public static final int[] ATTRS_117 = {16843161};


    public static final int[] ATTRS_118 = {2130968995};


    public static final int[] ATTRS_119 = {16843044, 16843045, 16843074, 2130969687, 2130969715, 2130969760, 2130969761, 2130969765, 2130969874, 2130969875, 2130969876, 2130969914, 2130969921, 2130969922};


    public static final int[] ATTRS_120 = {2130969946};


    public static final int[] ATTRS_121 = {16842754, 16842994, 16843087};


    /**
     * The 26 ids of ATTRS_122 rise by one up to 2130969789, then skip 2130969790 and 2130969792.
     * See ATTRS_122_INDEX_0 for the effect on positions.
     */
    public static final int[] ATTRS_122 = {2130969768, 2130969769, 2130969770, 2130969771, 2130969772, 2130969773, 2130969774, 2130969775, 2130969776, 2130969777, 2130969778, 2130969779, 2130969780, 2130969781, 2130969782, 2130969783, 2130969784, 2130969785, 2130969786, 2130969787, 2130969788, 2130969789, 2130969791, 2130969793, 2130969794, 2130969795};


    /**
     * ATTRS_123 has 16 entries, the first twelve beginning with 1684. The constants reach 0 to 10,
     * 12 and 14.
     */
    public static final int[] ATTRS_123 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130969145, 2130969154, 2130969801, 2130969856};


    public static final int[] ATTRS_124 = {2130969851};


    /**
     * ATTRS_125 has 67 entries, the widest range of index constants in this class, 0 to 66.
     * Positions 57 and 58 have none.
     */
    public static final int[] ATTRS_125 = {16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968702, 2130968703, 2130968704, 2130968705, 2130968706, 2130968707, 2130968708, 2130968709, 2130968710, 2130968711, 2130968712, 2130968968, 2130968969, 2130968970, 2130968971, 2130968972, 2130968973, 2130969058, 2130969059, 2130969060, 2130969061, 2130969062, 2130969063, 2130969070, 2130969071, 2130969072, 2130969073, 2130969074, 2130969075, 2130969076, 2130969080, 2130969169, 2130969170, 2130969171, 2130969172, 2130969179, 2130969180, 2130969181, 2130969182, 2130969550, 2130969551, 2130969552, 2130969553, 2130969554, 2130969564, 2130969565, 2130969566, 2130969591, 2130969592, 2130969593, 2130969650, 2130969653, 2130969725, 2130969726, 2130969727, 2130969728, 2130969729, 2130969752, 2130969753, 2130969754};


    public static final int[] ATTRS_126 = {16842804, 2130969064, 2130969065};


    public static final int[] ATTRS_127 = {16842927, 16843072, 2130968721, 2130968877, 2130968878, 2130968939, 2130968940, 2130968941, 2130968942, 2130968943, 2130968944, 2130969388, 2130969390, 2130969457, 2130969466, 2130969515, 2130969516, 2130969579, 2130969747, 2130969749, 2130969750, 2130969887, 2130969891, 2130969892, 2130969893, 2130969894, 2130969895, 2130969896, 2130969898, 2130969899};


    public static final int[] ATTRS_128 = {16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968667};


    public static final int[] ATTRS_129 = {16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130969923};


    public static final int[] ATTRS_130 = {16842960, 2130968655, 2130968932, 2130968933, 2130969044, 2130969282, 2130969504, 2130969555, 2130969723, 2130969924, 2130969926};


    public static final int[] ATTRS_131 = {2130968936, 2130969614, 2130969615, 2130969616, 2130969617};


    public static final int[] ATTRS_132 = {16842752, 16842970, 2130969541, 2130969544, 2130969866};


    public static final int[] ATTRS_133 = {16842964, 2130968667, 2130968668};


    /**
     * Holds only 16842948, the id that also opens ATTRS_35, ATTRS_36, ATTRS_38, ATTRS_63 and
     * ATTRS_105.
     */
    public static final int[] ATTRS_134 = {16842948};


    /**
     * ATTRS_135 is {16842960, 16842994, 16842995}. No index constants are declared for it, so
     * readers use positions 0 to 2 directly.
     */
    public static final int[] ATTRS_135 = {16842960, 16842994, 16842995};

}
