/*
 * Defines the fixed set of tag kinds, each paired with a lowercase string that serves as its
 * external form. fromString turns an incoming string into a constant and falls back to UNKNOWN.
 * toString returns the same string, so the two make a round trip. getTagTypes groups the
 * sport-specific constants by SportType into new lists; the GENERAL_ tags, PLAYER_NUMBER and
 * UNKNOWN fall outside every group.
 */
package com.syvonex.tagging.model

import android.util.Log
import com.syvonex.core.model.SportType

/**
 * value is the key that fromString matches and toString returns; it need not equal the constant
 * name, so renaming a constant keeps its string form, while changing value changes which input
 * strings resolve to it.
 */
enum class TagType(val value: String){

    BASKETBALL_ALLEY_OOP("basketball_alley_oop"),
    BASKETBALL_ASSIST("basketball_assist"),
    BASKETBALL_BIG_PLAY("basketball_big_play"),
    BASKETBALL_BLOCK("basketball_block"),
    BASKETBALL_DUNK("basketball_dunk"),
    BASKETBALL_MOMENTYM("basketball_momentym"),
    BASKETBALL_MONEY_TIME("basketball_money_time"),
    BASKETBALL_THREE_POINT("basketball_three_point"),
    BASKETBALL_SUBSTITUTION("basketball_substitution"),

    /**
     * Most field hockey values use a field_ prefix, while only FIELD_HOCKEY_GOAL and
     * FIELD_HOCKEY_OTHER use field_hockey_, so these strings cannot be derived mechanically from
     * the constant names.
     */
    FIELD_HOCKEY_BALL_LOSS("field_ball_loss"),
    FIELD_HOCKEY_BALL_POSSESION("field_ball_possesion"),
    FIELD_HOCKEY_CIRCLE_PENETRATION("field_circle_penetration"),
    FIELD_HOCKEY_GOAL("field_hockey_goal"),
    FIELD_HOCKEY_INTERCEPTION("field_interception"),
    FIELD_HOCKEY_OTHER("field_hockey_other"),
    FIELD_HOCKEY_PENALTY_CORNER("field_penalty_corner"),
    FIELD_HOCKEY_PRESS_FP_HC("field_press_fp_hc"),
    FIELD_HOCKEY_TIME_PENALTY("field_time_penalty"),
    FIELD_HOCKEY_TURN_OVER("field_turn_over"),
    FIELD_HOCKEY_SUBSTITUTION("field_substitution"),

    FOOTBALL_BIG_CATCH("football_big_catch"),
    FOOTBALL_BIG_HIT("football_big_hit"),
    FOOTBALL_BIG_RUN("football_big_run"),
    FOOTBALL_FIELD_GOAL("football_field_goal"),
    FOOTBALL_KICKOFF("football_kickoff"),
    FOOTBALL_KICK_RETURN("football_kick_return"),
    FOOTBALL_PUNT_RETURN("football_punt_return"),
    FOOTBALL_TOUCH_DOWN("football_touch_down"),
    FOOTBALL_SUBSTITUTION("football_substitution"),

    FUTSAL_CORNER_KICK("futsal_corner_kick"),
    FUTSAL_FOUL("futsal_foul"),
    FUTSAL_FREE_KICK("futsal_free_kick"),
    FUTSAL_GOAL("futsal_goal"),
    FUTSAL_HEADER("futsal_header"),
    FUTSAL_PENALTY("futsal_penalty"),
    FUTSAL_REDCARD("futsal_redcard"),
    FUTSAL_SAVE("futsal_save"),
    FUTSAL_SHOT("futsal_shot"),
    FUTSAL_SHOT_ON_TARGET("futsal_shot_on_target"),
    FUTSAL_YELLOWCARD("futsal_yellowcard"),
    FUTSAL_SUBSTITUTION("futsal_substitution"),

    GENERAL_END("general_end"),
    GENERAL_START("general_start"),

    GYMNASTIC_WOW("gymnastic_wow"),

    HANDBALL_FOUL("handball_foul"),
    HANDBALL_GOAL("handball_goal"),
    HANDBALL_PENALTY_SHOT("handball_penalty_shot"),
    HANDBALL_RED_CARD("handball_red_card"),
    HANDBALL_SAVE("handball_save"),
    HANDBALL_SHOT_ON_GOAL("handball_shot_on_goal"),
    /**
     * Here the constant name and its value are spelled differently;
     * fromString("handball_suspension") returns HANDBALL_SUSPESION, and toString on that constant
     * gives handball_suspension.
     */
    HANDBALL_SUSPESION("handball_suspension"),
    HANDBALL_YELLOW_CARD("handball_yellow_card"),
    HANDBALL_SUBSTITUTION("handball_substitution"),

    HOCKEY_4V4("hockey_4v4"),
    HOCKEY_BIG_HIT("hockey_big_hit"),
    HOCKEY_FIGHT("hockey_fight"),
    HOCKEY_GOAL("hockey_goal"),
    HOCKEY_POWER_PLAY("hockey_power_play"),
    HOCKEY_SAVE("hockey_save"),
    HOCKEY_SHOT("hockey_shot"),
    HOCKEY_SUBSTITUTION("hockey_substitution"),

    OTHER_WOW("other_wow"),

    /**
     * As with field hockey, most values use a roller_ prefix and only ROLLER_HOCKEY_GOAL and
     * ROLLER_HOCKEY_OTHER use roller_hockey_.
     */
    ROLLER_HOCKEY_BALL_LOSS("roller_ball_loss"),
    ROLLER_HOCKEY_BALL_POSSESION("roller_ball_possesion"),
    ROLLER_HOCKEY_CIRCLE_PENETRATION("roller_circle_penetration"),
    ROLLER_HOCKEY_GOAL("roller_hockey_goal"),
    ROLLER_HOCKEY_INTERCEPTION("roller_interception"),
    ROLLER_HOCKEY_OTHER("roller_hockey_other"),
    ROLLER_HOCKEY_PENALTY_CORNER("roller_penalty_corner"),
    ROLLER_HOCKEY_PRESS_FP_HC("roller_press_fp_hc"),
    ROLLER_HOCKEY_TIME_PENALTY("roller_time_penalty"),
    ROLLER_HOCKEY_TURN_OVER("roller_turn_over"),
    ROLLER_HOCKEY_SUBSTITUTION("roller_substitution"),

    RUGBY_BREAK_DOWN("rugby_break_down"),
    RUGBY_CONVERSION("rugby_conversion"),
    RUGBY_DROP_GOAL("rugby_drop_goal"),
    RUGBY_GARRY_OWEN("rugby_garry_owen"),
    RUGBY_GRUBBER("rugby_grubber"),
    RUGBY_KNOCK_ON("rugby_knock_on"),
    RUGBY_MAUL("rugby_maul"),
    RUGBY_PENALTY_TRY("rugby_penalty_try"),
    RUGBY_SUBSTITUTION("rugby_substitution"),

    SOCCER_CORNER_KICK("soccer_corner_kick"),
    SOCCER_FOUL("soccer_foul"),
    SOCCER_FREE_KICK("soccer_free_kick"),
    SOCCER_GOAL("soccer_goal"),
    SOCCER_HEADER("soccer_header"),
    SOCCER_PENALTY("soccer_penalty"),
    SOCCER_REDCARD("soccer_redcard"),
    SOCCER_SAVE("soccer_save"),
    SOCCER_SHOT("soccer_shot"),
    SOCCER_SHOT_ON_TARGET("soccer_shot_on_target"),
    SOCCER_YELLOWCARD("soccer_yellowcard"),
    SOCCER_SUBSTITUTION("soccer_substitution"),

    VOLLEYBALL_DIG("volleyball_dig"),
    VOLLEYBALL_DOUBLE("volleyball_double"),
    VOLLEYBALL_FREE_BALL("volleyball_free_ball"),
    VOLLEYBALL_MISHIT("volleyball_mishit"),
    VOLLEYBALL_SHANK("volleyball_shank"),
    VOLLEYBALL_SIDE_OUT("volleyball_side_out"),
    VOLLEYBALL_SPIKE("volleyball_spike"),
    VOLLEYBALL_SUBSTITUTION("volleyball_substitution"),
    VOLLEYBALL_MATCH_POINT("volleyball_match_point"),
    VOLLEYBALL_SERVE("volleyball_serve"),
    VOLLEYBALL_SET_POINT("volleyball_set_point"),

    BEACH_VOLLEYBALL_DIG("beach_volleyball_dig"),
    BEACH_VOLLEYBALL_DOUBLE("beach_volleyball_double"),
    BEACH_VOLLEYBALL_FREE_BALL("beach_volleyball_free_ball"),
    BEACH_VOLLEYBALL_MISHIT("beach_volleyball_mishit"),
    BEACH_VOLLEYBALL_SHANK("beach_volleyball_shank"),
    BEACH_VOLLEYBALL_SIDE_OUT("beach_volleyball_side_out"),
    BEACH_VOLLEYBALL_SPIKE("beach_volleyball_spike"),
    BEACH_VOLLEYBALL_SUBSTITUTION("beach_volleyball_substitution"),
    BEACH_VOLLEYBALL_MATCH_POINT("beach_volleyball_match_point"),
    BEACH_VOLLEYBALL_SERVE("beach_volleyball_serve"),
    BEACH_VOLLEYBALL_SET_POINT("beach_volleyball_set_point"),

    LACROSSE_GOAL("lacrosse_goal"),
    LACROSSE_SHOT("lacrosse_shot"),
    LACROSSE_SAVE("lacrosse_save"),
    LACROSSE_CLEAR("lacrosse_clear"),
    LACROSSE_MAN_UP("lacrosse_man_up"),
    LACROSSE_PENALTY("lacrosse_penalty"),
    LACROSSE_FACE_OFF("lacrosse_face_off"),
    LACROSSE_GROUND_BALL("lacrosse_ground_ball"),
    LACROSSE_SUBSTITUTION("lacrosse_substitution"),

    WRESTLING_WOW("wrestling_wow"),

    BASEBALL_STOLEN_BASE("baseball_stolen_base"),
    BASEBALL_HOME_RUN("baseball_home_run"),
    BASEBALL_RUN("baseball_run"),
    BASEBALL_SINGLE("baseball_single"),
    BASEBALL_HIT("baseball_hit"),

    BASEBALL_DOUBLE("baseball_double"),
    BASEBALL_TRIPPLE("baseball_tripple"),
    BASEBALL_STRIKEOUT("baseball_strikeout"),
    BASEBALL_POPOUT("baseball_popout"),
    BASEBALL_GROUND_OUT("baseball_ground_out"),
    BASEBALL_FLY_OUT("baseball_fly_out"),
    BASEBALL_DOUBLE_PLAY("baseball_double_play"),
    BASEBALL_TRIPLE_PLAY("baseball_triple_play"),
    BASEBALL_WALK("baseball_walk"),

    /**
     * Inning markers exist for the first two innings only, and getTagTypes places them in the
     * BASEBALL list after the play tags.
     */
    BASEBALL_TOP_1ST("baseball_top_1st"),
    BASEBALL_BOTTOM_1ST("baseball_bottom_1st"),
    BASEBALL_TOP_2ND("baseball_top_2nd"),
    BASEBALL_BOTTOM_2ND("baseball_bottom_2nd"),

    BASEBALL_SUBSTITUTION("baseball_substitution"),

    SNOOKER_FOUL("snooker_foul"),
    SNOOKER_SNOOKER("snooker_snooker"),
    SNOOKER_WOW("snooker_wow"),

    /**
     * These general tags, like GENERAL_START and GENERAL_END above, appear in no branch of
     * getTagTypes, so only fromString or a direct reference produces them.
     */
    GENERAL_GOOD("general_good"),
    GENERAL_BAD("general_bad"),
    GENERAL_MARK("general_mark"),
    GENERAL_DRILL("general_drill"),

    /**
     * PLAYER_NUMBER is likewise outside every sport list.
     */
    PLAYER_NUMBER("player_number"),

    /**
     * UNKNOWN is what fromString returns for null or unmatched input; it also matches the string
     * "unknown" directly, and in that case no error is logged.
     */
    UNKNOWN("unknown");

    companion object {
        /**
         * Compares the input with each value in declaration order, ignoring case, and returns the
         * first hit, so if two constants ever shared a value the earlier one would always win.
         * Example: "Soccer_Goal" equals soccer_goal ignoring case and returns SOCCER_GOAL, while
         * "soccer goal" matches nothing and ends in UNKNOWN.
         */
        fun fromString(value :String?):TagType{
            if (value != null) {
                // values() builds a new array on every call and the scan is linear over all
                // constants, so each lookup costs time in proportion to the size of the enum.
                TagType.values().forEach {
                    if (value.equals(it.value, true)){
                        return it
                    }
                }
            }
            // Reached for null and for any string without a matching value; the error is logged
            // and UNKNOWN returned instead of throwing, so callers must test for UNKNOWN
            // themselves.
            Log.e("TagType", " Undefined TagType; TagType = $value")
            return UNKNOWN
        }

        /**
         * Builds a new list on each call, so a caller may add or remove entries without affecting
         * what later calls return. The when is used as an expression with no else branch, so
         * adding a SportType case stops compilation until a branch is added here.
         */
        fun getTagTypes(sport: SportType): MutableList<TagType> {
            return when (sport){
                SportType.SOCCER -> mutableListOf(SOCCER_CORNER_KICK, SOCCER_FOUL, SOCCER_FREE_KICK, SOCCER_GOAL,SOCCER_HEADER,SOCCER_PENALTY,SOCCER_REDCARD, SOCCER_SAVE, SOCCER_SHOT, SOCCER_SHOT_ON_TARGET, SOCCER_YELLOWCARD, SOCCER_SUBSTITUTION)
                SportType.BASKETBALL -> mutableListOf(BASKETBALL_ALLEY_OOP, BASKETBALL_ASSIST, BASKETBALL_BIG_PLAY, BASKETBALL_BLOCK, BASKETBALL_DUNK, BASKETBALL_MOMENTYM, BASKETBALL_MONEY_TIME, BASKETBALL_THREE_POINT, BASKETBALL_SUBSTITUTION)
                SportType.HANDBALL -> mutableListOf(HANDBALL_FOUL, HANDBALL_GOAL, HANDBALL_PENALTY_SHOT, HANDBALL_RED_CARD, HANDBALL_SAVE, HANDBALL_SHOT_ON_GOAL, HANDBALL_SUSPESION, HANDBALL_YELLOW_CARD, HANDBALL_SUBSTITUTION)
                SportType.HOCKEY -> mutableListOf(HOCKEY_4V4, HOCKEY_BIG_HIT, HOCKEY_FIGHT, HOCKEY_GOAL, HOCKEY_POWER_PLAY, HOCKEY_SAVE, HOCKEY_SHOT,HOCKEY_SUBSTITUTION)
                SportType.VOLLEYBALL -> mutableListOf(VOLLEYBALL_DIG, VOLLEYBALL_DOUBLE, VOLLEYBALL_FREE_BALL, VOLLEYBALL_MISHIT, VOLLEYBALL_SHANK, VOLLEYBALL_SIDE_OUT, VOLLEYBALL_SPIKE,VOLLEYBALL_SUBSTITUTION,VOLLEYBALL_MATCH_POINT,VOLLEYBALL_SERVE, VOLLEYBALL_SET_POINT)
                SportType.BEACH_VOLLEYBALL -> mutableListOf(BEACH_VOLLEYBALL_DIG, BEACH_VOLLEYBALL_DOUBLE, BEACH_VOLLEYBALL_FREE_BALL, BEACH_VOLLEYBALL_MISHIT, BEACH_VOLLEYBALL_SHANK, BEACH_VOLLEYBALL_SIDE_OUT, BEACH_VOLLEYBALL_SPIKE,BEACH_VOLLEYBALL_SUBSTITUTION,BEACH_VOLLEYBALL_MATCH_POINT,BEACH_VOLLEYBALL_SERVE, BEACH_VOLLEYBALL_SET_POINT)
                SportType.RUGBY -> mutableListOf(RUGBY_BREAK_DOWN, RUGBY_CONVERSION, RUGBY_DROP_GOAL, RUGBY_GARRY_OWEN, RUGBY_GRUBBER, RUGBY_KNOCK_ON, RUGBY_MAUL, RUGBY_PENALTY_TRY, RUGBY_SUBSTITUTION)
                SportType.AMERICAN_FOOTBALL -> mutableListOf(FOOTBALL_BIG_CATCH, FOOTBALL_BIG_HIT, FOOTBALL_BIG_RUN, FOOTBALL_FIELD_GOAL, FOOTBALL_KICKOFF, FOOTBALL_KICK_RETURN, FOOTBALL_PUNT_RETURN, FOOTBALL_TOUCH_DOWN, FOOTBALL_SUBSTITUTION)
                SportType.FIELD_HOCKEY -> mutableListOf(FIELD_HOCKEY_BALL_LOSS, FIELD_HOCKEY_BALL_POSSESION, FIELD_HOCKEY_CIRCLE_PENETRATION, FIELD_HOCKEY_GOAL, FIELD_HOCKEY_INTERCEPTION, FIELD_HOCKEY_OTHER, FIELD_HOCKEY_PENALTY_CORNER, FIELD_HOCKEY_PRESS_FP_HC, FIELD_HOCKEY_TIME_PENALTY, FIELD_HOCKEY_TURN_OVER, FIELD_HOCKEY_SUBSTITUTION)
                SportType.ROLLER_HOCKEY -> mutableListOf(ROLLER_HOCKEY_BALL_LOSS, ROLLER_HOCKEY_BALL_POSSESION, ROLLER_HOCKEY_CIRCLE_PENETRATION, ROLLER_HOCKEY_GOAL, ROLLER_HOCKEY_INTERCEPTION, ROLLER_HOCKEY_OTHER, ROLLER_HOCKEY_PENALTY_CORNER, ROLLER_HOCKEY_PRESS_FP_HC, ROLLER_HOCKEY_TIME_PENALTY, ROLLER_HOCKEY_TURN_OVER, ROLLER_HOCKEY_SUBSTITUTION)
                SportType.FUTSAL -> mutableListOf(FUTSAL_CORNER_KICK, FUTSAL_FOUL, FUTSAL_FREE_KICK, FUTSAL_GOAL, FUTSAL_HEADER, FUTSAL_PENALTY, FUTSAL_REDCARD, FUTSAL_SAVE, FUTSAL_SHOT,FUTSAL_SHOT_ON_TARGET, FUTSAL_YELLOWCARD, FUTSAL_SUBSTITUTION)
                // Wrestling, gymnastics and OTHER each get a single catch-all tag, and snooker
                // gets three.
                SportType.WRESTLING-> mutableListOf(WRESTLING_WOW)
                SportType.LACROSSE -> mutableListOf(LACROSSE_GOAL, LACROSSE_SHOT, LACROSSE_SAVE, LACROSSE_CLEAR, LACROSSE_MAN_UP, LACROSSE_PENALTY, LACROSSE_FACE_OFF, LACROSSE_GROUND_BALL, LACROSSE_SUBSTITUTION)
                SportType.GYMNASTIC -> mutableListOf(GYMNASTIC_WOW)
                SportType.BASEBALL -> mutableListOf(BASEBALL_STOLEN_BASE, BASEBALL_HOME_RUN, BASEBALL_RUN, BASEBALL_SINGLE, BASEBALL_HIT, BASEBALL_DOUBLE, BASEBALL_TRIPPLE, BASEBALL_STRIKEOUT, BASEBALL_POPOUT, BASEBALL_GROUND_OUT, BASEBALL_FLY_OUT, BASEBALL_DOUBLE_PLAY, BASEBALL_TRIPLE_PLAY,BASEBALL_WALK,BASEBALL_TOP_1ST,BASEBALL_BOTTOM_1ST,BASEBALL_TOP_2ND,BASEBALL_BOTTOM_2ND,BASEBALL_SUBSTITUTION)
                SportType.SNOOKER -> mutableListOf(SNOOKER_FOUL, SNOOKER_SNOOKER, SNOOKER_WOW)
                SportType.OTHER -> mutableListOf(OTHER_WOW)
                // UNSUPPORTED yields an empty list rather than null, so callers can iterate the
                // result without a null check.
                SportType.UNSUPPORTED -> mutableListOf()
            }
        }
    }
    /**
     * Returns value rather than the constant name, so string templates and logs show the external
     * string and fromString(tag.toString()) gives back the same constant; name still gives the
     * identifier.
     */
    override fun toString(): String {
        return value
    }

}
