/*
 * Holds a fixed catalog of six AI chat modules, each bundling its display text, four starter
 * suggestions, theme colors and a navigation route. Every color is parsed from a hex string
 * through toColor while the list is built, so the parsing happens once rather than on each lookup.
 * Callers resolve a module by id through find, which always returns a module because unknown ids
 * fall back to the first entry. In every entry the id and route strings are identical.
 */
package com.ixnonia.ai.data

import androidx.compose.ui.graphics.Color
import com.ixnonia.ai.util.toColor

/**
 * Immutable description of one module. In each catalog entry the gradient has two stops and color
 * equals the first stop, while bgColor is a light tint; finance and education share the same
 * bgColor.
 */
data class AIModule(
    val id: String,
    val name: String,
    val icon: String, // SF Symbol name
    val gradient: List<Color>,
    val greeting: String,
    val subtitle: String,
    val suggestions: List<String>,
    val color: Color,
    val bgColor: Color,
    val route: String
) {
    /**
     * The catalog and lookup are static, so every caller shares the same list instances.
     */
    companion object {
        /**
         * The order of entries matters: find uses index 0 as its default, so moving another module
         * to the front changes where unknown ids resolve.
         */
        val all: List<AIModule> = listOf(
            AIModule(
                id = "general",
                name = "AI Chat",
                icon = "bubble.left.and.bubble.right.fill",
                gradient = listOf("#2563EB".toColor(), "#3B82F6".toColor()),
                greeting = "Hello! How can I help you today?",
                subtitle = "Your personal AI assistant for anything",
                suggestions = listOf(
                    "Write a professional email",
                    "Explain quantum computing",
                    "Brainstorm business ideas",
                    "Write a poem about nature"
                ),
                color = "#2563EB".toColor(),
                bgColor = "#EFF6FF".toColor(),
                route = "general"
            ),
            AIModule(
                id = "finance",
                name = "AI Finance",
                icon = "chart.line.uptrend.xyaxis",
                gradient = listOf("#D97706".toColor(), "#F59E0B".toColor()),
                greeting = "Let's build your wealth together",
                subtitle = "Investment strategies, market insights & planning",
                suggestions = listOf(
                    "How to invest $1000?",
                    "Create a monthly budget",
                    "Crypto vs Stocks analysis",
                    "Retirement planning guide"
                ),
                color = "#D97706".toColor(),
                bgColor = "#FFF7ED".toColor(),
                route = "finance"
            ),
            AIModule(
                id = "travel",
                name = "AI Travel Planner",
                icon = "globe.americas.fill",
                gradient = listOf("#059669".toColor(), "#10B981".toColor()),
                greeting = "Where shall we explore next?",
                subtitle = "Personalized itineraries & hidden gems",
                suggestions = listOf(
                    "7-day Bali itinerary",
                    "Budget trip to Thailand",
                    "Best time to visit Japan",
                    "Hidden gems in Italy"
                ),
                color = "#059669".toColor(),
                bgColor = "#ECFDF5".toColor(),
                route = "travel"
            ),
            AIModule(
                id = "astrology",
                name = "AI Astrology",
                icon = "moon.stars.fill",
                gradient = listOf("#7C3AED".toColor(), "#8B5CF6".toColor()),
                greeting = "Discover what the stars have in store",
                subtitle = "Birth charts, horoscopes & cosmic guidance",
                suggestions = listOf(
                    "Daily horoscope",
                    "Love compatibility reading",
                    "Career predictions 2026",
                    "Lucky numbers & colors"
                ),
                color = "#7C3AED".toColor(),
                bgColor = "#F5F3FF".toColor(),
                route = "astrology"
            ),
            AIModule(
                id = "health",
                name = "AI Health",
                icon = "heart.text.square.fill",
                gradient = listOf("#DC2626".toColor(), "#EF4444".toColor()),
                greeting = "Your wellness journey starts here",
                subtitle = "Nutrition, fitness & mental wellness",
                suggestions = listOf(
                    "7-day meal plan",
                    "Home workout routine",
                    "Stress management tips",
                    "Sleep improvement guide"
                ),
                color = "#DC2626".toColor(),
                bgColor = "#FEF2F2".toColor(),
                route = "health"
            ),
            AIModule(
                id = "education",
                name = "AI Education",
                icon = "book.fill",
                gradient = listOf("#EA580C".toColor(), "#F97316".toColor()),
                greeting = "Ready to learn something new?",
                subtitle = "Master any subject with your AI tutor",
                suggestions = listOf(
                    "Learn Python programming",
                    "Solve math problems",
                    "Practice English conversation",
                    "Study history timeline"
                ),
                color = "#EA580C".toColor(),
                bgColor = "#FFF7ED".toColor(),
                route = "education"
            )
        )

        /**
         * Linear scan comparing ids exactly and case-sensitively; the first match wins if two
         * entries ever shared an id. For example, find("travel") returns the third entry, while
         * find("Travel") or find("") matches nothing and yields the general chat module.
         */
        fun find(id: String): AIModule {
            return all.firstOrNull { it.id == id } ?: all[0]
        }
    }
}
