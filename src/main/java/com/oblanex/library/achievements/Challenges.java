/*
 * Fixed registry of every challenge instance, built once when the class loads and shared through
 * static getters. The map gives lookup by key and the list gives a stable order, since HashMap
 * iteration order is unspecified. UpdateChallenges reads stored completions by these map keys
 * while Achievement writes them under getLogKey, so each key must equal its instance's getLogKey
 * for a recorded completion to be found.
 */
package com.oblanex.library.achievements;

import com.oblanex.vo.challenges.ArtichokerHold;
import com.oblanex.vo.challenges.BackOnTrack;
import com.oblanex.vo.challenges.ChallengePro;
import com.oblanex.vo.challenges.Cornicopia;
import com.oblanex.vo.challenges.Dicey;
import com.oblanex.vo.challenges.FoodForThought;
import com.oblanex.vo.challenges.GoalWithinReach;
import com.oblanex.vo.challenges.GreenThumb;
import com.oblanex.vo.challenges.HealthyHabit;
import com.oblanex.vo.challenges.HotPotato;
import com.oblanex.vo.challenges.Jackpot;
import com.oblanex.vo.challenges.KeyToChange;
import com.oblanex.vo.challenges.OutOfYourGourd;
import com.oblanex.vo.challenges.RootSixtySix;
import com.oblanex.vo.challenges.Spicy;
import com.oblanex.vo.challenges.TopChef;
import com.oblanex.vo.challenges.TwoPeasInAPod;
import com.oblanex.vo.challenges.VeggieVengeance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Challenges {
	private static Map challenges = new HashMap();
	private static List keys = new ArrayList();

	static {
		// Each key goes into both the list and the map; adding to only one would put getKeys and
		// getChallenges out of step.
		keys.add("key_to_change");
		// Instances are built during class loading, so their constructors read the challenge
		// preferences at that moment; if those are not yet available, they start uncompleted.
		challenges.put("key_to_change", new KeyToChange());
		keys.add("food_for_thought");
		challenges.put("food_for_thought", new FoodForThought());
		keys.add("hot_potato");
		challenges.put("hot_potato", new HotPotato());
		keys.add("dicey!");
		challenges.put("dicey!", new Dicey());
		keys.add("spicy!");
		challenges.put("spicy!", new Spicy());
		keys.add("jackpot");
		challenges.put("jackpot", new Jackpot());
		keys.add("goal_within_reach!");
		challenges.put("goal_within_reach!", new GoalWithinReach());
		keys.add("challenge_pro");
		challenges.put("challenge_pro", new ChallengePro());
		keys.add("two_peas_in_a_pod");
		challenges.put("two_peas_in_a_pod", new TwoPeasInAPod());
		keys.add("back_on_track");
		challenges.put("back_on_track", new BackOnTrack());
		keys.add("healthy_habit");
		challenges.put("healthy_habit", new HealthyHabit());
		keys.add("green_thumb");
		challenges.put("green_thumb", new GreenThumb());
		keys.add("out_of_your_gourd");
		challenges.put("out_of_your_gourd", new OutOfYourGourd());
		keys.add("cornucopia");
		challenges.put("cornucopia", new Cornicopia());
		keys.add("root_66");
		challenges.put("root_66", new RootSixtySix());
		keys.add("veggie_vengeance");
		challenges.put("veggie_vengeance", new VeggieVengeance());
		keys.add("artichoker_hold");
		challenges.put("artichoker_hold", new ArtichokerHold());
		keys.add("top_chef");
		challenges.put("top_chef", new TopChef());
	}
	
	/**
	 * Hands out the shared map itself through an unchecked conversion, so a change made by one
	 * caller is seen by all.
	 */
	public static Map<String, Object> getChallenges() {
		return challenges;
	}

	/**
	 * Returns the shared list in the order keys were added above.
	 */
	public static List getKeys() {
		return keys;
	}

}
