/*
 * Builds the menu entries used for tagging video moments: each ActionType pairs a TagType key with
 * a title string resource, an icon drawable and, for a few keys, an extra string resource. The
 * public add* methods append one group of entries to a list the caller passes in, or to a fresh
 * one, and return that same list, so several calls can fill one menu in the order they are made.
 * addForType picks one sport's group, while getForKey looks up a single key in a process-wide
 * cache that holds every group and is built on first use. getColorForType and getTintColorForType
 * choose colours for the card-like keys and leave all other keys on a default.
 */
package com.syvonex.playerui.presentation.tagging

import android.content.Context
import android.util.Log
import com.syvonex.core.model.SportType
import com.syvonex.playerui.R
import com.syvonex.tagging.model.TagType
import com.syvonex.tagging.model.TagType.*
import java.util.LinkedList

/**
 * Holds two pieces of shared state, the lookup cache and cardTintColor, and is otherwise a set of
 * builders that only append to the list they are given.
 */
object ActionTypeFactory {
    /**
     * Used as the log tag for the warning that addForType writes when it meets an unhandled sport.
     */
    const val TAG = "ActionTypeFactory"

    /**
     * Volatile because getForKey reads it outside the lock. A thread then sees either null or the
     * complete list that another thread assigned inside the lock. Nothing in this object changes
     * the list after it is assigned.
     */
    @Volatile
    private var actionTypeCache: MutableList<ActionType>? = null

    /**
     * Starts at -1. getTintColorForType returns this value as it is for the card keys and
     * RUGBY_PENALTY_TRY, in place of the caller's default tint.
     */
    private var cardTintColor: Int = -1

    /**
     * The default list is a LinkedList here, while the other add* methods default to ArrayList.
     * Either way the method appends two entries and returns the very list it filled, so a caller
     * can pass the result on to the next add* call.
     */
    fun addStartEndTags(context: Context, actionTypes: MutableList<ActionType> = LinkedList()): List<ActionType> {
        // GENERAL_START is the only entry in this object that gets isNotification set. It is set
        // on the created object before it is added, so every list that holds this start entry
        // carries the flag.
        actionTypes.add(ActionType.create(GENERAL_START, context, R.string.syvonex_player_tagging_action_name_start_game, R.drawable.syvonex_player_icv_tag_start_game, R.string.syvonex_player_tagging_action_name_start_game_text).apply { isNotification = true })
        // Like the start entry, the end entry passes a fifth argument, an extra text resource.
        // Only the start, end and player-number entries do this.
        actionTypes.add(ActionType.create(GENERAL_END, context, R.string.syvonex_player_tagging_action_name_end_game, R.drawable.syvonex_player_icv_tag_end_game, R.string.syvonex_player_tagging_action_name_end_game_text))
        return actionTypes
    }
    /**
     * Appends four sport-neutral entries: good, bad, mark and drill. addForType never adds these,
     * so a menu that needs them must call this method as well, for example addGeneralTags(ctx,
     * addForType(ctx, type) as MutableList), which gives the sport's entries followed by these
     * four.
     */
    fun addGeneralTags(context: Context, actionTypes: MutableList<ActionType> = ArrayList()): List<ActionType> {
        actionTypes.add(ActionType.create(GENERAL_GOOD, context, R.string.syvonex_player_tagging_action_name_general_good, R.drawable.syvonex_player_icv_general_good))
        actionTypes.add(ActionType.create(GENERAL_BAD, context, R.string.syvonex_player_tagging_action_name_general_bad, R.drawable.syvonex_player_icv_general_bad))
        actionTypes.add(ActionType.create(GENERAL_MARK, context, R.string.syvonex_player_tagging_action_name_general_mark, R.drawable.syvonex_player_icv_general_mark))
        actionTypes.add(ActionType.create(GENERAL_DRILL, context, R.string.syvonex_player_tagging_action_name_general_drill, R.drawable.syvonex_player_icv_general_drill))
        return actionTypes
    }

    /**
     * Appends one entry, PLAYER_NUMBER, with its own extra text resource. In getForKey it is added
     * last, after every sport group.
     */
    fun addPlayerNumberTag(context: Context, actionTypes: MutableList<ActionType> = ArrayList()): List<ActionType> {
        actionTypes.add(ActionType.create(PLAYER_NUMBER, context, R.string.syvonex_player_tagging_action_name_player_number, R.drawable.syvonex_player_icv_player_number, R.string.syvonex_player_tagging_action_player_number_text))
        return actionTypes
    }

    /**
     * Returns a colour resource id from R.color, not a resolved colour value, so the caller still
     * has to resolve it through a Context. For example, SOCCER_REDCARD gives the red-card line
     * colour and SOCCER_GOAL gives the default line colour.
     */
    fun getColorForType(actionType : ActionType): Int {
        return when (actionType.key) {
            // The yellow-card keys for handball, soccer and futsal share one colour.
            HANDBALL_YELLOW_CARD,
            SOCCER_YELLOWCARD,
            FUTSAL_YELLOWCARD -> R.color.syvonex_player_tagging_line_yellow_card
            
            // The red-card keys for the same three sports share one colour. Any other key,
            // including RUGBY_PENALTY_TRY, falls through to the default.
            HANDBALL_RED_CARD,
            SOCCER_REDCARD,
            FUTSAL_REDCARD -> R.color.syvonex_player_tagging_line_red_card
            
            else -> R.color.syvonex_player_tagging_line_default
        }
    }

    /**
     * Unlike getColorForType, this returns a value rather than a resource id: either cardTintColor
     * or the caller's defaultTint unchanged. For example, FUTSAL_REDCARD returns cardTintColor,
     * while SOCCER_GOAL returns whatever defaultTint was passed in.
     */
    fun getTintColorForType(actionType : ActionType, defaultTint :Int): Int {
        return when (actionType.key) {
            // Besides the six card keys, RUGBY_PENALTY_TRY also takes cardTintColor here, although
            // getColorForType gives it the default line colour.
            HANDBALL_YELLOW_CARD,
            SOCCER_YELLOWCARD,
            HANDBALL_RED_CARD,
            SOCCER_REDCARD,
            FUTSAL_YELLOWCARD,

            RUGBY_PENALTY_TRY,
            FUTSAL_REDCARD -> cardTintColor

            else -> defaultTint
        }
    }

    /**
     * Appends only the entries for the given sport: no start/end, general or player-number
     * entries. It then returns the same list. For example, addForType(ctx, SportType.SNOOKER)
     * returns a new ArrayList of three entries, and SportType.WRESTLING returns one.
     */
    fun addForType(context: Context, type: SportType, actionTypes: MutableList<ActionType> = ArrayList()): List<ActionType>
    {
        // Each branch calls exactly one private group builder. Adding a sport therefore needs a
        // new branch here and a matching call in getForKey; otherwise the sport's keys show in no
        // menu or resolve to the undefined fallback.
        when (type) {
            SportType.SOCCER -> {
                addSoccerTags(context, actionTypes)
            }
            SportType.BASKETBALL -> {
                addBasketballTags(context, actionTypes)
            }
            // FUTSAL is listed here between basketball and handball, whereas getForKey builds
            // futsal near the end. The order of the branches has no effect, because only one
            // branch runs.
            SportType.FUTSAL -> {
                addFutsalTags(context, actionTypes)
            }
            SportType.HANDBALL -> {
                addHandballTags(context, actionTypes)
            }
            SportType.RUGBY -> {
                addRugbyTags(context, actionTypes)
            }
            SportType.VOLLEYBALL -> {
                addVolleyballTags(context, actionTypes)
            }
            // Beach volleyball has its own keys but reuses the volleyball titles and icons. The
            // two sports look the same in a menu and differ only by key.
            SportType.BEACH_VOLLEYBALL -> {
                addBeachVolleyballTags(context, actionTypes)
            }
            SportType.AMERICAN_FOOTBALL -> {
                addAmericanFootballTags(context, actionTypes)
            }
            SportType.HOCKEY -> {
                addHockeyTags(context, actionTypes)
            }
            SportType.FIELD_HOCKEY -> {
                addFieldHockeyTags(context, actionTypes)
            }
            SportType.ROLLER_HOCKEY -> {
                addRollerHockeyTags(context, actionTypes)
            }
            SportType.WRESTLING -> {
                addWrestlingTags(context, actionTypes)
            }
            SportType.GYMNASTIC -> {
                addGymnasticTags(context, actionTypes)
            }
            SportType.LACROSSE -> {
                addLacrosseTags(context, actionTypes)
            }
            SportType.BASEBALL -> {
                addBaseballTags(context, actionTypes)
            }
            SportType.SNOOKER -> {
                addSnookerTags(context, actionTypes)
            }
            SportType.OTHER -> {
                addOtherTags(context, actionTypes)
            }
            else -> {
                // Reached for any SportType value not listed above. It only logs a warning, so the
                // caller gets its list back unchanged, which is empty when the default argument
                // was used.
                Log.w(TAG, "getWhiteForType: Cannot find for type:$type")
            }
        }
        // The returned list is the same object as actionTypes. Callers that passed in their own
        // list already see the appended entries without using the result.
        return actionTypes
    }

    /**
     * Returns the cached entry whose key equals the argument, or else a fresh undefined entry. The
     * cache is built with the first caller's context. On later calls, context only reaches
     * ActionType.create through the fallback at the end.
     */
    fun getForKey(context: Context, key: TagType) : ActionType {
        // The lookup list of every known action type is built once, on first use
        if (actionTypeCache == null) {
            // Locks on the singleton's class object, so only one thread at a time can run the
            // build below.
            synchronized(ActionTypeFactory::class.java) {
                // Checked again inside the lock. If two threads both saw null above, the second
                // one to enter finds the list already assigned and does not build it a second
                // time.
                if (actionTypeCache == null) {
                    // Filled into a local list first and assigned to the shared field only at the
                    // end. A build that throws part way therefore leaves the field null, and a
                    // later call tries again.
                    val cache = LinkedList<ActionType>()

                    // The scan in getForKey returns the first match. If the same key were ever
                    // added by two groups, the group added earlier in this sequence would win.
                    addStartEndTags(context, cache)

                    addGeneralTags(context, cache)

                    addSoccerTags(context, cache)
                    addBasketballTags(context, cache)
                    addHandballTags(context, cache)
                    addRugbyTags(context, cache)
                    addVolleyballTags(context, cache)
                    addBeachVolleyballTags(context, cache)
                    addAmericanFootballTags(context, cache)
                    addHockeyTags(context, cache)
                    addRollerHockeyTags(context, cache)
                    addFieldHockeyTags(context, cache)
                    addWrestlingTags(context, cache)
                    addGymnasticTags(context, cache)
                    addFutsalTags(context, cache)
                    addLacrosseTags(context, cache)
                    addBaseballTags(context, cache)
                    addSnookerTags(context, cache)
                    // Holds 7 entries outside the sports (2 start/end, 4 general, 1 player number)
                    // plus 146 sport entries, so the cache has 153 entries in all.
                    addOtherTags(context, cache)

                    // The player-number entry is added last, after all 17 sport groups.
                    addPlayerNumberTag(context, cache)
                    // Published only once full, so a caller that skips the lock never sees a
                    // list that is still being filled.
                    actionTypeCache = cache
                }
            }
        }

        // The return inside this inline forEach returns from getForKey itself, not just from the
        // lambda. The lookup is a linear scan, so a key that is missing walks all 153 entries
        // before falling through.
        actionTypeCache?.forEach {
            if (it.key == key){
                return it
            }
        }
        // A missing key gets a new entry with the undefined title and icon resource 0, and no
        // extra text resource. The entry is not stored in the cache, so each miss builds a new
        // object, and two misses for the same key return different instances.
        return ActionType.create(key, context, R.string.syvonex_player_tagging_action_undefined_titleId, 0)
    }

    /**
     * Appends 12 soccer entries, ending with substitution. The two card keys here are the ones
     * getColorForType and getTintColorForType single out for soccer.
     */
    private fun addSoccerTags(context: Context, list : MutableList<ActionType>) {
        list.add(ActionType.create(SOCCER_GOAL, context, R.string.syvonex_player_tagging_action_name_goal, R.drawable.syvonex_player_icv_soccer_goal))
        list.add(ActionType.create(SOCCER_PENALTY, context, R.string.syvonex_player_tagging_action_name_penalty, R.drawable.syvonex_player_icv_soccer_penalty))
        list.add(ActionType.create(SOCCER_SHOT_ON_TARGET, context, R.string.syvonex_player_tagging_action_name_shot_on_target, R.drawable.syvonex_player_icv_soccer_shot_on_target))
        list.add(ActionType.create(SOCCER_YELLOWCARD, context, R.string.syvonex_player_tagging_action_name_yellow_card, R.drawable.syvonex_player_icv_yellow_card))
        list.add(ActionType.create(SOCCER_REDCARD, context, R.string.syvonex_player_tagging_action_name_red_card, R.drawable.syvonex_player_icv_red_card))
        list.add(ActionType.create(SOCCER_FOUL, context, R.string.syvonex_player_tagging_action_name_foul, R.drawable.syvonex_player_icv_soccer_foul))
        list.add(ActionType.create(SOCCER_CORNER_KICK, context, R.string.syvonex_player_tagging_action_name_corner_kick, R.drawable.syvonex_player_icv_soccer_corner_kick))
        list.add(ActionType.create(SOCCER_SHOT, context, R.string.syvonex_player_tagging_action_name_shot, R.drawable.syvonex_player_icv_soccer_shot))
        list.add(ActionType.create(SOCCER_FREE_KICK, context, R.string.syvonex_player_tagging_action_name_free_kick, R.drawable.syvonex_player_icv_soccer_free_kick))
        list.add(ActionType.create(SOCCER_HEADER, context, R.string.syvonex_player_tagging_action_name_header, R.drawable.syvonex_player_icv_soccer_header))
        list.add(ActionType.create(SOCCER_SAVE, context, R.string.syvonex_player_tagging_action_name_save, R.drawable.syvonex_player_icv_soccer_save))
        list.add(ActionType.create(SOCCER_SUBSTITUTION, context, R.string.syvonex_player_tagging_action_name_substitution, R.drawable.syvonex_player_icv_substitution_tag))
    }

    /**
     * Appends 12 futsal entries. They use exactly the same title strings and icons as soccer, in
     * the same order, but with FUTSAL_ keys, so only the key tells a futsal entry from its soccer
     * twin.
     */
    private fun addFutsalTags(context: Context, list : MutableList<ActionType>) {
        list.add(ActionType.create(FUTSAL_GOAL, context, R.string.syvonex_player_tagging_action_name_goal, R.drawable.syvonex_player_icv_soccer_goal))
        list.add(ActionType.create(FUTSAL_PENALTY, context, R.string.syvonex_player_tagging_action_name_penalty, R.drawable.syvonex_player_icv_soccer_penalty))
        list.add(ActionType.create(FUTSAL_SHOT_ON_TARGET, context, R.string.syvonex_player_tagging_action_name_shot_on_target, R.drawable.syvonex_player_icv_soccer_shot_on_target))
        list.add(ActionType.create(FUTSAL_YELLOWCARD, context, R.string.syvonex_player_tagging_action_name_yellow_card, R.drawable.syvonex_player_icv_yellow_card))
        list.add(ActionType.create(FUTSAL_REDCARD, context, R.string.syvonex_player_tagging_action_name_red_card, R.drawable.syvonex_player_icv_red_card))
        list.add(ActionType.create(FUTSAL_FOUL, context, R.string.syvonex_player_tagging_action_name_foul, R.drawable.syvonex_player_icv_soccer_foul))
        list.add(ActionType.create(FUTSAL_CORNER_KICK, context, R.string.syvonex_player_tagging_action_name_corner_kick, R.drawable.syvonex_player_icv_soccer_corner_kick))
        list.add(ActionType.create(FUTSAL_SHOT, context, R.string.syvonex_player_tagging_action_name_shot, R.drawable.syvonex_player_icv_soccer_shot))
        list.add(ActionType.create(FUTSAL_FREE_KICK, context, R.string.syvonex_player_tagging_action_name_free_kick, R.drawable.syvonex_player_icv_soccer_free_kick))
        list.add(ActionType.create(FUTSAL_HEADER, context, R.string.syvonex_player_tagging_action_name_header, R.drawable.syvonex_player_icv_soccer_header))
        list.add(ActionType.create(FUTSAL_SAVE, context, R.string.syvonex_player_tagging_action_name_save, R.drawable.syvonex_player_icv_soccer_save))
        list.add(ActionType.create(FUTSAL_SUBSTITUTION, context, R.string.syvonex_player_tagging_action_name_substitution, R.drawable.syvonex_player_icv_substitution_tag))
    }

    /**
     * Appends 9 lacrosse entries. Each title uses a lacrosse-specific string, except substitution,
     * which uses the shared one.
     */
    private fun addLacrosseTags(context: Context, list : MutableList<ActionType>) {
        list.add(ActionType.create(LACROSSE_CLEAR, context, R.string.syvonex_player_tagging_action_name_lacrosse_clear, R.drawable.syvonex_player_icv_lacrosse_clear))
        list.add(ActionType.create(LACROSSE_SHOT, context, R.string.syvonex_player_tagging_action_name_lacrosse_shot, R.drawable.syvonex_player_icv_lacrosse_shot))
        list.add(ActionType.create(LACROSSE_SAVE, context, R.string.syvonex_player_tagging_action_name_lacrosse_save, R.drawable.syvonex_player_icv_lacrosse_save))
        list.add(ActionType.create(LACROSSE_GOAL, context, R.string.syvonex_player_tagging_action_name_lacrosse_goal, R.drawable.syvonex_player_icv_lacrosse_goal))
        list.add(ActionType.create(LACROSSE_MAN_UP, context, R.string.syvonex_player_tagging_action_name_lacrosse_man_up, R.drawable.syvonex_player_icv_lacrosse_man_up))
        list.add(ActionType.create(LACROSSE_PENALTY, context, R.string.syvonex_player_tagging_action_name_lacrosse_penalty, R.drawable.syvonex_player_icv_lacrosse_penalty))
        list.add(ActionType.create(LACROSSE_FACE_OFF, context, R.string.syvonex_player_tagging_action_name_lacrosse_face_off, R.drawable.syvonex_player_icv_lacrosse_face_off))
        list.add(ActionType.create(LACROSSE_GROUND_BALL, context, R.string.syvonex_player_tagging_action_name_lacrosse_ground_ball, R.drawable.syvonex_player_icv_lacrosse_ground_ball))
        list.add(ActionType.create(LACROSSE_SUBSTITUTION, context, R.string.syvonex_player_tagging_action_name_substitution, R.drawable.syvonex_player_icv_substitution_tag))
    }

    /**
     * Appends 9 basketball entries. The key BASKETBALL_MOMENTYM is matched exactly as it is
     * spelled in TagType.
     */
    private fun addBasketballTags(context: Context, list : MutableList<ActionType>) {
        list.add(ActionType.create(BASKETBALL_MOMENTYM, context, R.string.syvonex_player_tagging_action_name_momentum, R.drawable.syvonex_player_icv_basketball_momentum))
        list.add(ActionType.create(BASKETBALL_DUNK, context, R.string.syvonex_player_tagging_action_name_dunk, R.drawable.syvonex_player_icv_basketball_dunk))
        list.add(ActionType.create(BASKETBALL_ALLEY_OOP, context, R.string.syvonex_player_tagging_action_name_alley_oop, R.drawable.syvonex_player_icv_basketball_alley_oop))
        list.add(ActionType.create(BASKETBALL_ASSIST, context, R.string.syvonex_player_tagging_action_name_assists, R.drawable.syvonex_player_icv_basketball_assists))
        list.add(ActionType.create(BASKETBALL_THREE_POINT, context, R.string.syvonex_player_tagging_action_name_three_point, R.drawable.syvonex_player_icv_backetball_three_point))
        list.add(ActionType.create(BASKETBALL_MONEY_TIME, context, R.string.syvonex_player_tagging_action_name_money_time, R.drawable.syvonex_player_icv_backetball_money_time))
        list.add(ActionType.create(BASKETBALL_BIG_PLAY, context, R.string.syvonex_player_tagging_action_name_big_play, R.drawable.syvonex_player_icv_basketball_big_play))
        list.add(ActionType.create(BASKETBALL_BLOCK, context, R.string.syvonex_player_tagging_action_name_block, R.drawable.syvonex_player_icv_basketball_block_2))
        list.add(ActionType.create(BASKETBALL_SUBSTITUTION, context, R.string.syvonex_player_tagging_action_name_substitution, R.drawable.syvonex_player_icv_substitution_tag))
    }

    /**
     * Appends 9 handball entries. The red card is added before the yellow card here, the reverse
     * of the soccer order, so a handball menu lists them in that order.
     */
    private fun addHandballTags(context: Context, list : MutableList<ActionType>) {
        list.add(ActionType.create(HANDBALL_GOAL, context, R.string.syvonex_player_tagging_action_name_goal, R.drawable.syvonex_player_icv_handball_goal))
        list.add(ActionType.create(HANDBALL_SHOT_ON_GOAL, context, R.string.syvonex_player_tagging_action_name_shot_on_goal, R.drawable.syvonex_player_icv_handball_shot_on_goal))
        list.add(ActionType.create(HANDBALL_SAVE, context, R.string.syvonex_player_tagging_action_name_save, R.drawable.syvonex_player_icv_handball_save))
        list.add(ActionType.create(HANDBALL_FOUL, context, R.string.syvonex_player_tagging_action_name_foul, R.drawable.syvonex_player_icv_handball_foul))
        list.add(ActionType.create(HANDBALL_RED_CARD, context, R.string.syvonex_player_tagging_action_name_red_card, R.drawable.syvonex_player_icv_red_card))
        list.add(ActionType.create(HANDBALL_YELLOW_CARD, context, R.string.syvonex_player_tagging_action_name_yellow_card, R.drawable.syvonex_player_icv_yellow_card))
        list.add(ActionType.create(HANDBALL_SUSPESION, context, R.string.syvonex_player_tagging_action_name_suspension, R.drawable.syvonex_player_icv_handball_suspension))
        list.add(ActionType.create(HANDBALL_PENALTY_SHOT, context, R.string.syvonex_player_tagging_action_name_penalty_shot, R.drawable.syvonex_player_icv_handball_penalty))
        list.add(ActionType.create(HANDBALL_SUBSTITUTION, context, R.string.syvonex_player_tagging_action_name_substitution, R.drawable.syvonex_player_icv_substitution_tag))
    }

    /**
     * Appends 9 rugby entries. RUGBY_PENALTY_TRY is the only rugby key that getTintColorForType
     * treats like a card.
     */
    private fun addRugbyTags(context: Context, list : MutableList<ActionType>) {
        list.add(ActionType.create(RUGBY_BREAK_DOWN, context, R.string.syvonex_player_tagging_action_name_break_down, R.drawable.syvonex_player_icv_rugby_breakdown))
        list.add(ActionType.create(RUGBY_CONVERSION, context, R.string.syvonex_player_tagging_action_name_conversion, R.drawable.syvonex_player_icv_rugby_conversion))
        list.add(ActionType.create(RUGBY_DROP_GOAL, context, R.string.syvonex_player_tagging_action_name_drop_goal, R.drawable.syvonex_player_icv_rugby_drop_goal))
        list.add(ActionType.create(RUGBY_GARRY_OWEN, context, R.string.syvonex_player_tagging_action_name_garry_owen, R.drawable.syvonex_player_icv_rugby_garry_owen))
        list.add(ActionType.create(RUGBY_GRUBBER, context, R.string.syvonex_player_tagging_action_name_grubber, R.drawable.syvonex_player_icv_rugby_grubber))
        list.add(ActionType.create(RUGBY_KNOCK_ON, context, R.string.syvonex_player_tagging_action_name_knock_on, R.drawable.syvonex_player_icv_rugby_knock_on))
        list.add(ActionType.create(RUGBY_MAUL, context, R.string.syvonex_player_tagging_action_name_maul, R.drawable.syvonex_player_icv_rugby_maul))
        list.add(ActionType.create(RUGBY_PENALTY_TRY, context, R.string.syvonex_player_tagging_action_name_penalty_try, R.drawable.syvonex_player_icv_rugby_penalty_try))
        list.add(ActionType.create(RUGBY_SUBSTITUTION, context, R.string.syvonex_player_tagging_action_name_substitution, R.drawable.syvonex_player_icv_substitution_tag))
    }

    /**
     * Appends 11 volleyball entries. The beach volleyball group repeats these titles and icons
     * under its own keys.
     */
    private fun addVolleyballTags(context: Context, list : MutableList<ActionType>) {
        list.add(ActionType.create(VOLLEYBALL_FREE_BALL, context, R.string.syvonex_player_tagging_action_name_free_ball, R.drawable.syvonex_player_icv_volleyball_free_ball))
        list.add(ActionType.create(VOLLEYBALL_SIDE_OUT, context, R.string.syvonex_player_tagging_action_name_side_out, R.drawable.syvonex_player_icv_volleyball_side_out))
        list.add(ActionType.create(VOLLEYBALL_SPIKE, context, R.string.syvonex_player_tagging_action_name_spike, R.drawable.syvonex_player_icv_volleyball_spike))
        list.add(ActionType.create(VOLLEYBALL_DIG, context, R.string.syvonex_player_tagging_action_name_dig, R.drawable.syvonex_player_icv_volleyball_dig))
        list.add(ActionType.create(VOLLEYBALL_DOUBLE, context, R.string.syvonex_player_tagging_action_name_double, R.drawable.syvonex_player_icv_volleyball_double))
        list.add(ActionType.create(VOLLEYBALL_MISHIT, context, R.string.syvonex_player_tagging_action_name_mishit, R.drawable.syvonex_player_icv_volleyball_mishit))
        list.add(ActionType.create(VOLLEYBALL_SHANK, context, R.string.syvonex_player_tagging_action_name_shank, R.drawable.syvonex_player_icv_volleyball_shank))
        list.add(ActionType.create(VOLLEYBALL_SERVE, context, R.string.syvonex_player_tagging_action_name_serve, R.drawable.syvonex_player_icv_volleyball_serve))
        list.add(ActionType.create(VOLLEYBALL_SET_POINT, context, R.string.syvonex_player_tagging_action_name_set_point, R.drawable.syvonex_player_icv_volleyball_set_point))
        list.add(ActionType.create(VOLLEYBALL_MATCH_POINT, context, R.string.syvonex_player_tagging_action_name_match_point, R.drawable.syvonex_player_icv_volleyball_match_point))
        list.add(ActionType.create(VOLLEYBALL_SUBSTITUTION, context, R.string.syvonex_player_tagging_action_name_substitution, R.drawable.syvonex_player_icv_substitution_tag))
    }

    /**
     * Appends 11 beach volleyball entries. Their order, titles and icons mirror addVolleyballTags
     * one for one, and only the BEACH_VOLLEYBALL_ keys differ.
     */
    private fun addBeachVolleyballTags(context: Context, list : MutableList<ActionType>) {
        list.add(ActionType.create(BEACH_VOLLEYBALL_FREE_BALL, context, R.string.syvonex_player_tagging_action_name_free_ball, R.drawable.syvonex_player_icv_volleyball_free_ball))
        list.add(ActionType.create(BEACH_VOLLEYBALL_SIDE_OUT, context, R.string.syvonex_player_tagging_action_name_side_out, R.drawable.syvonex_player_icv_volleyball_side_out))
        list.add(ActionType.create(BEACH_VOLLEYBALL_SPIKE, context, R.string.syvonex_player_tagging_action_name_spike, R.drawable.syvonex_player_icv_volleyball_spike))
        list.add(ActionType.create(BEACH_VOLLEYBALL_DIG, context, R.string.syvonex_player_tagging_action_name_dig, R.drawable.syvonex_player_icv_volleyball_dig))
        list.add(ActionType.create(BEACH_VOLLEYBALL_DOUBLE, context, R.string.syvonex_player_tagging_action_name_double, R.drawable.syvonex_player_icv_volleyball_double))
        list.add(ActionType.create(BEACH_VOLLEYBALL_MISHIT, context, R.string.syvonex_player_tagging_action_name_mishit, R.drawable.syvonex_player_icv_volleyball_mishit))
        list.add(ActionType.create(BEACH_VOLLEYBALL_SHANK, context, R.string.syvonex_player_tagging_action_name_shank, R.drawable.syvonex_player_icv_volleyball_shank))
        list.add(ActionType.create(BEACH_VOLLEYBALL_SERVE, context, R.string.syvonex_player_tagging_action_name_serve, R.drawable.syvonex_player_icv_volleyball_serve))
        list.add(ActionType.create(BEACH_VOLLEYBALL_SET_POINT, context, R.string.syvonex_player_tagging_action_name_set_point, R.drawable.syvonex_player_icv_volleyball_set_point))
        list.add(ActionType.create(BEACH_VOLLEYBALL_MATCH_POINT, context, R.string.syvonex_player_tagging_action_name_match_point, R.drawable.syvonex_player_icv_volleyball_match_point))
        list.add(ActionType.create(BEACH_VOLLEYBALL_SUBSTITUTION, context, R.string.syvonex_player_tagging_action_name_substitution, R.drawable.syvonex_player_icv_substitution_tag))
    }

    /**
     * Appends 9 American football entries, all with FOOTBALL_ keys and football icons, ending with
     * substitution.
     */
    private fun addAmericanFootballTags(context: Context, list : MutableList<ActionType>) {
        list.add(ActionType.create(FOOTBALL_TOUCH_DOWN, context, R.string.syvonex_player_tagging_action_name_touchdown, R.drawable.syvonex_player_icv_football_touchdown))
        list.add(ActionType.create(FOOTBALL_FIELD_GOAL, context, R.string.syvonex_player_tagging_action_name_field_goal, R.drawable.syvonex_player_icv_football_field_goal))
        list.add(ActionType.create(FOOTBALL_BIG_CATCH, context, R.string.syvonex_player_tagging_action_name_big_catch, R.drawable.syvonex_player_icv_football_big_catch))
        list.add(ActionType.create(FOOTBALL_BIG_RUN, context, R.string.syvonex_player_tagging_action_name_big_run, R.drawable.syvonex_player_icv_football_big_run))
        list.add(ActionType.create(FOOTBALL_BIG_HIT, context, R.string.syvonex_player_tagging_action_name_big_hit, R.drawable.syvonex_player_icv_football_big_hit))
        list.add(ActionType.create(FOOTBALL_KICK_RETURN, context, R.string.syvonex_player_tagging_action_name_kick_return, R.drawable.syvonex_player_icv_football_kick_return))
        list.add(ActionType.create(FOOTBALL_PUNT_RETURN, context, R.string.syvonex_player_tagging_action_name_punt_return, R.drawable.syvonex_player_icv_football_punt_return))
        list.add(ActionType.create(FOOTBALL_KICKOFF, context, R.string.syvonex_player_tagging_action_name_kickoff, R.drawable.syvonex_player_icv_football_kick_off))
        list.add(ActionType.create(FOOTBALL_SUBSTITUTION, context, R.string.syvonex_player_tagging_action_name_substitution, R.drawable.syvonex_player_icv_substitution_tag))
    }

    /**
     * Appends 8 hockey entries, seven plays and then substitution.
     */
    private fun addHockeyTags(context: Context, list : MutableList<ActionType>) {
        list.add(ActionType.create(HOCKEY_GOAL, context, R.string.syvonex_player_tagging_action_name_goal, R.drawable.syvonex_player_icv_hockey_goal))
        list.add(ActionType.create(HOCKEY_FIGHT, context, R.string.syvonex_player_tagging_action_name_fight, R.drawable.syvonex_player_icv_hockey_fight))
        list.add(ActionType.create(HOCKEY_BIG_HIT, context, R.string.syvonex_player_tagging_action_name_big_hit, R.drawable.syvonex_player_icv_hockey_big_hit))
        list.add(ActionType.create(HOCKEY_POWER_PLAY, context, R.string.syvonex_player_tagging_action_name_power_play, R.drawable.syvonex_player_icv_hockey_powerplay))
        list.add(ActionType.create(HOCKEY_4V4, context, R.string.syvonex_player_tagging_action_name_4_v_4, R.drawable.syvonex_player_icv_hockey_4_v_4))
        list.add(ActionType.create(HOCKEY_SHOT, context, R.string.syvonex_player_tagging_action_name_shot, R.drawable.syvonex_player_icv_hockey_shot))
        list.add(ActionType.create(HOCKEY_SAVE, context, R.string.syvonex_player_tagging_action_name_save, R.drawable.syvonex_player_icv_hockey_save))

        // As in every team sport group here, substitution uses the shared title and icon. Only the
        // sport-specific key tells these entries apart in getForKey.
        list.add(ActionType.create(HOCKEY_SUBSTITUTION, context, R.string.syvonex_player_tagging_action_name_substitution, R.drawable.syvonex_player_icv_substitution_tag))
    }

    /**
     * Appends 11 roller hockey entries. Their titles match field hockey one for one, while the
     * icons come from a separate roller set.
     */
    private fun addRollerHockeyTags(context: Context, list : MutableList<ActionType>) {
        list.add(ActionType.create(ROLLER_HOCKEY_BALL_LOSS, context, R.string.syvonex_player_tagging_action_name_ball_loss, R.drawable.syvonex_player_icv_roller_ball_loss))
        list.add(ActionType.create(ROLLER_HOCKEY_BALL_POSSESION, context, R.string.syvonex_player_tagging_action_name_ball_possession, R.drawable.syvonex_player_icv_roller_ball_possession))
        list.add(ActionType.create(ROLLER_HOCKEY_GOAL, context, R.string.syvonex_player_tagging_action_name_goal, R.drawable.syvonex_player_icv_roller_goal))
        list.add(ActionType.create(ROLLER_HOCKEY_CIRCLE_PENETRATION, context, R.string.syvonex_player_tagging_action_name_circle_penetration, R.drawable.syvonex_player_icv_roller_circle_penetration))
        list.add(ActionType.create(ROLLER_HOCKEY_INTERCEPTION, context, R.string.syvonex_player_tagging_action_name_interception, R.drawable.syvonex_player_icv_roller_interception))
        list.add(ActionType.create(ROLLER_HOCKEY_OTHER, context, R.string.syvonex_player_tagging_action_name_others, R.drawable.syvonex_player_icv_roller_others))
        list.add(ActionType.create(ROLLER_HOCKEY_PENALTY_CORNER, context, R.string.syvonex_player_tagging_action_name_penalty_corner, R.drawable.syvonex_player_icv_roller_penalty_corner))
        list.add(ActionType.create(ROLLER_HOCKEY_PRESS_FP_HC, context, R.string.syvonex_player_tagging_action_name_press_fp_hc, R.drawable.syvonex_player_icv_roller_press))
        list.add(ActionType.create(ROLLER_HOCKEY_TIME_PENALTY, context, R.string.syvonex_player_tagging_action_name_time_penalty, R.drawable.syvonex_player_icv_roller_time_penalty))
        list.add(ActionType.create(ROLLER_HOCKEY_TURN_OVER, context, R.string.syvonex_player_tagging_action_name_turn_over, R.drawable.syvonex_player_icv_roller_turn_over))
        list.add(ActionType.create(ROLLER_HOCKEY_SUBSTITUTION, context, R.string.syvonex_player_tagging_action_name_substitution, R.drawable.syvonex_player_icv_substitution_tag))
    }

    /**
     * Appends 11 field hockey entries with their own icons. The titles are the same as roller
     * hockey, so the two sports differ in a menu only by icon.
     */
    private fun addFieldHockeyTags(context: Context, list : MutableList<ActionType>) {
        list.add(ActionType.create(FIELD_HOCKEY_BALL_LOSS, context, R.string.syvonex_player_tagging_action_name_ball_loss, R.drawable.syvonex_player_icv_field_hockey_ball_loss))
        list.add(ActionType.create(FIELD_HOCKEY_BALL_POSSESION, context, R.string.syvonex_player_tagging_action_name_ball_possession, R.drawable.syvonex_player_icv_field_hockey_ball_possession))
        list.add(ActionType.create(FIELD_HOCKEY_GOAL, context, R.string.syvonex_player_tagging_action_name_goal, R.drawable.syvonex_player_icv_field_hockey_goal))
        list.add(ActionType.create(FIELD_HOCKEY_CIRCLE_PENETRATION, context, R.string.syvonex_player_tagging_action_name_circle_penetration, R.drawable.syvonex_player_icv_field_hockey_circle_penetration))
        list.add(ActionType.create(FIELD_HOCKEY_INTERCEPTION, context, R.string.syvonex_player_tagging_action_name_interception, R.drawable.syvonex_player_icv_field_hockey_interception))
        list.add(ActionType.create(FIELD_HOCKEY_OTHER, context, R.string.syvonex_player_tagging_action_name_others, R.drawable.syvonex_player_icv_field_hockey_others))
        list.add(ActionType.create(FIELD_HOCKEY_PENALTY_CORNER, context, R.string.syvonex_player_tagging_action_name_penalty_corner, R.drawable.syvonex_player_icv_field_hockey_penalty_corner))
        list.add(ActionType.create(FIELD_HOCKEY_PRESS_FP_HC, context, R.string.syvonex_player_tagging_action_name_press_fp_hc, R.drawable.syvonex_player_icv_field_hockey_press))
        list.add(ActionType.create(FIELD_HOCKEY_TIME_PENALTY, context, R.string.syvonex_player_tagging_action_name_time_penalty, R.drawable.syvonex_player_icv_field_hockey_time_penalty))
        list.add(ActionType.create(FIELD_HOCKEY_TURN_OVER, context, R.string.syvonex_player_tagging_action_name_turn_over, R.drawable.syvonex_player_icv_field_hockey_turn_over))
        list.add(ActionType.create(FIELD_HOCKEY_SUBSTITUTION, context, R.string.syvonex_player_tagging_action_name_substitution, R.drawable.syvonex_player_icv_substitution_tag))
    }

    /**
     * Appends a single WRESTLING_WOW entry. It has no substitution entry, unlike the team sports.
     */
    private fun addWrestlingTags(context: Context, list : MutableList<ActionType>) {
        list.add(ActionType.create(WRESTLING_WOW, context, R.string.syvonex_player_tagging_action_name_wow, R.drawable.syvonex_player_icv_wow_tag))
    }

    /**
     * Appends a single GYMNASTIC_WOW entry, with the same title and icon as wrestling and the
     * other-sport entry.
     */
    private fun addGymnasticTags(context: Context, list : MutableList<ActionType>) {
        list.add(ActionType.create(GYMNASTIC_WOW, context, R.string.syvonex_player_tagging_action_name_wow, R.drawable.syvonex_player_icv_wow_tag))
    }

    /**
     * Appends 19 baseball entries, the largest group: hit and out outcomes, inning markers and
     * substitution.
     */
    private fun addBaseballTags(context: Context, list : MutableList<ActionType>) {
        list.add(ActionType.create(BASEBALL_STOLEN_BASE, context, R.string.syvonex_player_tagging_action_name_baseball_stolen_base, R.drawable.syvonex_player_icv_baseball_stolen_base))
        list.add(ActionType.create(BASEBALL_HOME_RUN, context, R.string.syvonex_player_tagging_action_name_baseball_home_run, R.drawable.syvonex_player_icv_baseball_home_run))
        list.add(ActionType.create(BASEBALL_RUN, context, R.string.syvonex_player_tagging_action_name_baseball_run, R.drawable.syvonex_player_icv_baseball_run))
        list.add(ActionType.create(BASEBALL_SINGLE, context, R.string.syvonex_player_tagging_action_name_baseball_single, R.drawable.syvonex_player_icv_baseball_single))
        list.add(ActionType.create(BASEBALL_HIT, context, R.string.syvonex_player_tagging_action_name_baseball_hit, R.drawable.syvonex_player_icv_baseball_hit))
        list.add(ActionType.create(BASEBALL_DOUBLE, context, R.string.syvonex_player_tagging_action_name_baseball_double, R.drawable.syvonex_player_icv_baseball_double))
        list.add(ActionType.create(BASEBALL_TRIPPLE, context, R.string.syvonex_player_tagging_action_name_baseball_triple, R.drawable.syvonex_player_icv_baseball_triple))
        list.add(ActionType.create(BASEBALL_STRIKEOUT, context, R.string.syvonex_player_tagging_action_name_baseball_strikeout, R.drawable.syvonex_player_icv_baseball_strikeout))
        list.add(ActionType.create(BASEBALL_POPOUT, context, R.string.syvonex_player_tagging_action_name_baseball_popout, R.drawable.syvonex_player_icv_baseball_popout))
        list.add(ActionType.create(BASEBALL_GROUND_OUT, context, R.string.syvonex_player_tagging_action_name_baseball_groundout, R.drawable.syvonex_player_icv_baseball_ground_out))
        list.add(ActionType.create(BASEBALL_FLY_OUT, context, R.string.syvonex_player_tagging_action_name_baseball_flyout, R.drawable.syvonex_player_icv_baseball_fly_out))
        list.add(ActionType.create(BASEBALL_DOUBLE_PLAY, context, R.string.syvonex_player_tagging_action_name_baseball_double_play, R.drawable.syvonex_player_icv_baseball_double_play))
        list.add(ActionType.create(BASEBALL_TRIPLE_PLAY, context, R.string.syvonex_player_tagging_action_name_baseball_triple_play, R.drawable.syvonex_player_icv_baseball_triple_play))
        list.add(ActionType.create(BASEBALL_WALK, context, R.string.syvonex_player_tagging_action_name_baseball_walk, R.drawable.syvonex_player_icv_baseball_walk))
        // Inning markers exist here only for the top and bottom of the first and second innings,
        // four keys in all.
        list.add(ActionType.create(BASEBALL_TOP_1ST, context, R.string.syvonex_player_tagging_action_name_baseball_top_1st, R.drawable.syvonex_player_icv_baseball_top_1_st))
        list.add(ActionType.create(BASEBALL_BOTTOM_1ST, context, R.string.syvonex_player_tagging_action_name_baseball_bottom_1st, R.drawable.syvonex_player_icv_baseball_bottom_1_st))
        list.add(ActionType.create(BASEBALL_TOP_2ND, context, R.string.syvonex_player_tagging_action_name_baseball_top_2nd, R.drawable.syvonex_player_icv_baseball_top_2_nd))
        list.add(ActionType.create(BASEBALL_BOTTOM_2ND, context, R.string.syvonex_player_tagging_action_name_baseball_bottom_2nd, R.drawable.syvonex_player_icv_baseball_bottom_2_nd))
        list.add(ActionType.create(BASEBALL_SUBSTITUTION, context, R.string.syvonex_player_tagging_action_name_substitution, R.drawable.syvonex_player_icv_substitution_tag))
    }

    /**
     * Appends 3 snooker entries. The wow entry uses a snooker icon rather than the shared wow
     * icon, and the foul entry reuses the shared foul title.
     */
    private fun addSnookerTags(context: Context, list : MutableList<ActionType>) {
        list.add(ActionType.create(SNOOKER_WOW, context, R.string.syvonex_player_tagging_action_name_wow, R.drawable.syvonex_player_icv_snooker_wow))
        list.add(ActionType.create(SNOOKER_SNOOKER, context, R.string.syvonex_player_tagging_action_name_snooker_snooker, R.drawable.syvonex_player_icv_snooker_snooker))
        list.add(ActionType.create(SNOOKER_FOUL, context, R.string.syvonex_player_tagging_action_name_foul, R.drawable.syvonex_player_icv_snooker_foul))
    }

    /**
     * Appends a single OTHER_WOW entry, which is all addForType gives for SportType.OTHER.
     */
    private fun addOtherTags(context: Context, list : MutableList<ActionType>) {
        list.add(ActionType.create(OTHER_WOW, context, R.string.syvonex_player_tagging_action_name_wow, R.drawable.syvonex_player_icv_wow_tag))
    }
}
