/*
 * Builds a fixed set of line icons as Compose ImageVectors from SVG path strings. Each property
 * passes a name and one or more ArcoPathSpec values to arcoIcon. arcoIcon parses each path string
 * into nodes, paints fill and stroke in black according to the spec's flags, and places the result
 * on a 48-unit viewport with a default size of 24dp. The properties are lazy, so a vector is
 * parsed and built on its first read, and later reads return that same instance. The icons share
 * only the helper, so adding an icon means adding one more lazy property with its path specs.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.unit.dp

/**
 * Paths are added in vararg order, so a later path paints over an earlier one where they overlap.
 * The name is handed to the builder unchanged. An empty vararg yields a vector that draws nothing.
 */
private fun arcoIcon(name: String, vararg paths: ArcoPathSpec): ImageVector {
    // With a 48-unit viewport on a 24dp default size, one viewport unit is 0.5dp. So the default
    // 4-unit stroke draws 2dp wide, and a point at (24,24) lands at the centre, (12dp,12dp). A
    // size set by the caller keeps the same ratio.
    val builder = ImageVector.Builder(
        name = name,
        defaultWidth = 24.dp,
        defaultHeight = 24.dp,
        viewportWidth = 48f,
        viewportHeight = 48f,
    )
    // Parsing happens here, inside each property's lazy initializer, so a path string is first
    // read when its icon is first used, not when the object loads. A spec whose fill and stroke
    // flags are both false adds a path that paints nothing, because both brushes become null.
    paths.forEach { spec ->
        builder.addPath(
            pathData = PathParser().parsePathString(spec.data).toNodes(),
            fill = if (spec.fill) SolidColor(Color.Black) else null,
            stroke = if (spec.stroke) SolidColor(Color.Black) else null,
            strokeLineWidth = spec.strokeWidth,
            strokeLineCap = spec.strokeLineCap,
            strokeLineJoin = spec.strokeLineJoin,
        )
    }
    // The builder is local to this call and is not used again after build, so each icon owns its
    // own vector.
    return builder.build()
}

/**
 * Arco Design line icons.
 *
 * Each icon is stroke-only except a few filled dots / accents.
 */
object ArcoAppIcons {

    /**
     * The second subpath runs from (33.07,33.07) to (41.56,41.56), a 12-unit diagonal. At 0.5dp
     * per unit, that handle shows about 6dp long beside the circle.
     */
    val iconSearch: ImageVector by lazy {
        arcoIcon(
            "IconSearch",
            ArcoPathSpec(
                "M33.0715 33.071C39.3199 26.8226 39.3199 16.692 33.0715 10.4436C26.8231 4.19523 16.6925 4.19523 10.4441 10.4436C4.19572 16.692 4.19572 26.8226 10.4441 33.071C16.6925 39.3194 26.8231 39.3194 33.0715 33.071ZM33.0715 33.071L41.5568 41.5563"
            )
        )
    }

    /**
     * There are two stroked specs. The outline passes through (6,24) and (42,24) with its peaks at
     * y 11 and 37, and the second spec is a radius-5 circle at (24,24), which is 5dp across at the
     * default size.
     */
    val iconEye: ImageVector by lazy {
        arcoIcon(
            "IconEye",
            ArcoPathSpec("M24 37C30.6274 37 36.6274 32.6667 42 24C36.6274 15.3333 30.6274 11 24 11C17.3726 11 11.3726 15.3333 6 24C11.3726 32.6667 17.3726 37 24 37Z"),
            ArcoPathSpec("M29 24C29 26.7614 26.7614 29 24 29C21.2386 29 19 26.7614 19 24C19 21.2386 21.2386 19 24 19C26.7614 19 29 21.2386 29 24Z")
        )
    }

    /**
     * This uses the same radius-5 centre circle as iconEye. The outline is two open subpaths
     * rather than one closed shape, and the third spec is a single diagonal from about (6.85,7.10)
     * to (41.15,41.40).
     */
    val iconEyeInvisible: ImageVector by lazy {
        arcoIcon(
            "IconEyeInvisible",
            ArcoPathSpec("M14 14.5C11.3096 16.5 8.58489 19.8302 6 24C11.3726 32.6667 17.3726 37 24 37C27.3245 37 30.4912 35.9096 33.5 33.7287M17.4635 12.5C19 11 21.7488 11 24 11C30.6274 11 36.6274 15.3333 42 24C40.2344 26.8481 38.4011 29.2282 36.5 31.1404"),
            ArcoPathSpec("M29 24C29 26.7614 26.7614 29 24 29C21.2386 29 19 26.7614 19 24C19 21.2386 21.2386 19 24 19C26.7614 19 29 21.2386 29 24Z"),
            ArcoPathSpec("M6.85156 7.10254L41.1462 41.3972")
        )
    }

    /**
     * One path holds three radius-4.5 circles, centred at (36.5,23.5), (11.5,11.5) and
     * (11.5,36.5), and the lines that join them. All of these strokes therefore share one width,
     * cap and join.
     */
    val iconShareAlt: ImageVector by lazy {
        arcoIcon(
            "IconShareAlt",
            ArcoPathSpec(
                "M32.4422 21.5523C33.1683 20.0423 34.7124 19.0001 36.5 19.0001C38.9853 19.0001 41 21.0148 41 23.5001C41 25.9853 38.9853 28.0001 36.5 28.0001C34.7637 28.0001 33.2571 27.0167 32.5067 25.5766M32.4422 21.5523L15.5578 13.4477M32.4422 21.5523C32.1588 22.1417 32 22.8023 32 23.5001C32 24.2491 32.183 24.9553 32.5067 25.5766M15.5578 13.4477C14.8317 14.9577 13.2876 16 11.5 16C9.01472 16 7 13.9853 7 11.5C7 9.01472 9.01472 7 11.5 7C13.5894 7 15.3463 8.42403 15.8529 10.3545C16.122 11.38 16.0176 12.4916 15.5578 13.4477ZM15.4933 34.4235C14.7429 32.9833 13.2363 32 11.5 32C9.01472 32 7 34.0147 7 36.5C7 38.9853 9.01472 41 11.5 41C14.8342 41 17.0033 37.3215 15.4933 34.4235ZM15.4933 34.4235L32.5067 25.5766"
            )
        )
    }

    /**
     * Two 38-unit strokes cross at (24,24), so each arm spans 19dp at the default size.
     */
    val iconPlus: ImageVector by lazy {
        arcoIcon(
            "IconPlus",
            ArcoPathSpec("M5 24H43M24 5L24 43")
        )
    }

    /**
     * The apex is at (16.44,23.96). The cubic's control points all lie on one 45-degree line, so
     * the lower arm draws straight to (32,39.51).
     */
    val iconLeft: ImageVector by lazy {
        arcoIcon(
            "IconLeft",
            ArcoPathSpec("M32 8.3999L16.4437 23.9563C16.4437 23.9563 27.3056 34.8182 32 39.5126")
        )
    }

    /**
     * This mirrors iconLeft about x = 24: each x becomes 48 minus x, so 16.44 becomes 31.56 and 32
     * becomes 16.
     */
    val iconRight: ImageVector by lazy {
        arcoIcon(
            "IconRight",
            ArcoPathSpec("M16 39.5127L31.5563 23.9563C31.5563 23.9563 20.6944 13.0944 16 8.4")
        )
    }

    /**
     * The apex sits at (24.04,33.0), and the arms rise to x 39.6 and x 8.49 at y 17.44. As in
     * iconLeft, the cubic's control points are collinear, so the arm is straight.
     */
    val iconDown: ImageVector by lazy {
        arcoIcon(
            "IconDown",
            ArcoPathSpec("M39.5996 17.4434L24.0433 32.9997C24.0433 32.9997 13.1813 22.1378 8.48691 17.4434")
        )
    }

    /**
     * This is iconDown flipped about y = 24: 17.44 becomes 30.56 and 33.0 becomes 15.0.
     */
    val iconUp: ImageVector by lazy {
        arcoIcon(
            "IconUp",
            ArcoPathSpec("M39.5996 30.5566L24.0433 15.0003C24.0433 15.0003 13.1813 25.8622 8.48691 30.5566")
        )
    }

    /** Filled dots, then the same dots stroked. */
    val iconMore: ImageVector by lazy {
        // Each dot is a 2-unit square. The filled copy covers only 2×2 units, while the stroked
        // copy's 4-unit stroke spreads 2 units each side, giving 6×6 units, or 3dp. The dots are
        // centred at x 9, 24 and 39, which is 15 units (7.5dp) apart.
        arcoIcon(
            "IconMore",
            ArcoPathSpec("M38 25L38 23L40 23L40 25L38 25Z", true, false, 0f),
            ArcoPathSpec("M23 25L23 23L25 23L25 25L23 25Z", true, false, 0f),
            ArcoPathSpec("M8 25L8 23L10 23L10 25L8 25Z", true, false, 0f),
            ArcoPathSpec("M38 25L38 23L40 23L40 25L38 25Z"),
            ArcoPathSpec("M23 25L23 23L25 23L25 25L23 25Z"),
            ArcoPathSpec("M8 25L8 23L10 23L10 25L8 25Z")
        )
    }

    /**
     * Four segments leave the centre (24,24) and reach about 14.14 units along each axis. The X
     * therefore spans 28.28 units, about 14dp.
     */
    val iconClose: ImageVector by lazy {
        arcoIcon(
            "IconClose",
            ArcoPathSpec(
                "M9.85742 9.85791L23.9996 24M23.9996 24L38.1417 38.1422M23.9996 24L38.1417 9.85791M23.9996 24L9.85742 38.1422"
            )
        )
    }

    /**
     * Three 4-unit bullets at x 5–9 and three 30-unit lines at x 13–43 sit on rows y 12, 24 and
     * 36, which are 12 units (6dp) apart. The order of the subpaths does not change the drawing.
     */
    val iconList: ImageVector by lazy {
        arcoIcon(
            "IconList",
            ArcoPathSpec("M13 24H43M5 12H9M13 36H43M13 12H43M5 24H9M5 36H9")
        )
    }

    /**
     * The gauge arc and its ticks keep the default miter join. The hub circle at (24,37) and the
     * needle up to y 19 form a separate spec with a round join, which is the only way the two
     * specs differ.
     */
    val iconDashboard: ImageVector by lazy {
        arcoIcon(
            "IconDashboard",
            ArcoPathSpec(
                "M41.8078 24C41.9263 28.6294 40.3219 33.3331 36.5971 37M41.8078 24H33.4995M41.8078 24C41.6957 19.6197 40.0411 15.306 37.1808 12M23.9997 6C29.5312 6 34.0694 8.40381 37.1808 12M23.9997 6C18.276 6 13.6159 8.57378 10.4995 12.3792M23.9997 6V13.5M37.1808 12L30.9995 17.5M10.4995 12.3792L16.9995 17.5M10.4995 12.3792C6.99096 16.6634 5.43911 22.5088 6.52911 28M11.4023 37C8.75253 34.3914 7.17582 31.258 6.52911 28M6.52911 28L15.4995 24.5"
            ),
            ArcoPathSpec(
                "M24 32C21.2386 32 19 34.2386 19 37C19 39.7614 21.2386 42 24 42C26.7614 42 29 39.7614 29 37C29 34.2386 26.7614 32 24 32ZM24 32V19",
                strokeLineJoin = StrokeJoin.Round,
            )
        )
    }

    /**
     * A box from (7,9) to (41,41) has its corners rounded by radius-1 curves. A divider runs at y
     * 22, and two 8-unit posts stand at x 14 and 34, reaching from y 5 to 13.
     */
    val iconCalendar: ImageVector by lazy {
        arcoIcon(
            "IconCalendar",
            ArcoPathSpec(
                "M7 22H41M14 5V13M34 5V13M8 41H40C40.5523 41 41 40.5523 41 40V10C41 9.44772 40.5523 9 40 9H8C7.44772 9 7 9.44772 7 10V40C7 40.5523 7.44772 41 8 41Z"
            )
        )
    }

    /**
     * A single SVG arc cannot start and end at the same point, so the radius-18 circle is two
     * arcs, from (6,24) to (42,24) and back. The hands run from the centre (24,24) up to y 23 and
     * from (24,23) to (30.5,30).
     */
    val iconSchedule: ImageVector by lazy {
        arcoIcon(
            "IconSchedule",
            ArcoPathSpec("M6 24 A18 18 0 1 0 42 24 A18 18 0 1 0 6 24 Z"),
            ArcoPathSpec("M24 13V23L30.5 30")
        )
    }

    /**
     * The page runs from (9,6) to (39,42), and its corner is cut 7 units, from (32,6) to (39,13).
     * Inside, two text lines are 16 and 10 units long.
     */
    val iconFile: ImageVector by lazy {
        arcoIcon(
            "IconFile",
            ArcoPathSpec(
                "M16 21H32M16 29H26M37 42H11C9.89543 42 9 41.1046 9 40V8C9 6.89543 9.89543 6 11 6H32L39 13V40C39 41.1046 38.1046 42 37 42Z"
            )
        )
    }

    /**
     * Two subpaths share the corner (6,13). The first is the tab, which closes on the line y = 13.
     * The second is the body, which reaches down to y 39, making it 26 units (13dp) tall.
     */
    val iconFolder: ImageVector by lazy {
        arcoIcon(
            "IconFolder",
            ArcoPathSpec(
                "M6 13H24L21.4725 9.44278C21.2759 9.16604 20.9462 9 20.5933 9H7.05882C6.47405 9 6 9.44772 6 10V13ZM6 13H39.8824C41.0519 13 42 13.8954 42 15V36C42 37.1046 41.0519 39 39.8824 39H8.11765C6.9481 39 6 38.1046 6 37V13Z"
            )
        )
    }

    /**
     * The arrowhead's tip at (24,31.14) meets a 26-unit shaft that ends at y 31. The tray's sides
     * run from y 35 to 41, and it spans x 8 to 40.
     */
    val iconDownload: ImageVector by lazy {
        arcoIcon(
            "IconDownload",
            ArcoPathSpec("M33.0721 22.0711L24.0011 31.1421L14.93 22.0711M24 5V31M40 35V41H8V35")
        )
    }

    /**
     * The arrowhead's tip is at (24,8), and the shaft runs from y 33.14 up to 8.14. The tray is
     * the same as in iconDownload.
     */
    val iconUpload: ImageVector by lazy {
        arcoIcon(
            "IconUpload",
            ArcoPathSpec("M14.9301 17.0711L24.0012 8L33.0723 17.0711M24.0023 33.1421L24.0023 8.14214M40 35V41H8V35")
        )
    }

    /**
     * There are two open arcs and two small wedges, each as its own default spec, so the wedges
     * are stroked rather than filled. Their extent is about 2.8 units, so the 4-unit stroke covers
     * them completely.
     */
    val iconSync: ImageVector by lazy {
        arcoIcon(
            "IconSync",
            ArcoPathSpec("M11.9792 11.7032C5.34027 18.3421 5.34027 29.1059 11.9792 35.7449C14.5122 38.2779 17.6458 39.8445 20.9215 40.4446"),
            ArcoPathSpec("M34.603 37.1555L36.0173 35.7413C42.6562 29.1024 42.6562 18.3386 36.0173 11.6997C33.4842 9.16663 30.3507 7.60006 27.0749 6.99995"),
            ArcoPathSpec("M14.8105 11.9821L13.3963 10.5678L11.9821 9.15363H14.8105V11.9821Z"),
            ArcoPathSpec("M33.1918 36.0201L34.606 37.4343L36.0202 38.8485H33.1918V36.0201Z")
        )
    }

    /**
     * The leg from (30.48,19.04) to (23.48,12.04) is drawn on its own, which separates the cap
     * near the top right from the shaft. The last subpath is a 36-unit baseline at y 42.
     */
    val iconEdit: ImageVector by lazy {
        arcoIcon(
            "IconEdit",
            ArcoPathSpec(
                "M30.4791 19.0378L36.2129 13.304C36.6034 12.9135 36.6034 12.2803 36.2129 11.8898L30.6272 6.30412C30.2367 5.9136 29.6035 5.9136 29.213 6.30412L23.4791 12.0379M30.4791 19.0378L15.763 33.7539C15.6039 33.913 15.3957 34.0138 15.1722 34.04L9.12522 34.748C8.5006 34.8211 7.96432 34.3064 8.01179 33.6793L8.48941 27.3693C8.50746 27.1308 8.61036 26.9067 8.77945 26.7376L23.4791 12.0379M30.4791 19.0378L23.4791 12.0379M6 41.9996L42 41.9996"
            )
        )
    }

    /**
     * The lid runs along y 11 from x 5 to 43, which is 38 units. The can body is 27 units wide,
     * from x 10.5 to 37.5, and the handle rises from y 11 to 7. The second spec adds two 15-unit
     * bars at x 20 and 28.
     */
    val iconDelete: ImageVector by lazy {
        arcoIcon(
            "IconDelete",
            ArcoPathSpec("M5 11L10.5 11M10.5 11L10.5 40C10.5 40.5523 10.9477 41 11.5 41L36.5 41C37.0523 41 37.5 40.5523 37.5 40V11M10.5 11L16 11M37.5 11L43 11M37.5 11L32 11M16 11V7L32 7V11M16 11L32 11"),
            ArcoPathSpec("M20 18V33M28 18V33")
        )
    }

    /**
     * A radius-18 circle around (24,24) is left open and ends at (9,33.95). A tiny closed wedge at
     * (6,24) sits at its start. The hands run from (32,26) to (23,26) and up to (23,17).
     */
    val iconHistory: ImageVector by lazy {
        arcoIcon(
            "IconHistory",
            ArcoPathSpec(
                "M6 24C6 14.0589 14.0589 6 24 6C33.9411 6 42 14.0589 42 24C42 33.9411 33.9411 42 24 42C17.7391 42 12.2248 38.8035 9 33.9534M6 24L5.5 23.2426H6.5L6 24ZM32 26H23V17"
            )
        )
    }

    /**
     * The body runs from (6,12) to (42,40). The lens is a radius-7 circle at (24,26), and the top
     * bump spans x 15 to 33.
     */
    val iconCamera: ImageVector by lazy {
        arcoIcon(
            "IconCamera",
            ArcoPathSpec(
                "M33 12L31.1382 8.27639C31.0535 8.107 30.8804 8 30.691 8H17.309C17.1196 8 16.9465 8.107 16.8618 8.27639L15 12M31 26C31 29.866 27.866 33 24 33C20.134 33 17 29.866 17 26C17 22.134 20.134 19 24 19C27.866 19 31 22.134 31 26ZM7 40H41C41.5523 40 42 39.5523 42 39V13C42 12.4477 41.5523 12 41 12H7C6.44772 12 6 12.4477 6 13V39C6 39.5523 6.44772 40 7 40Z"
            )
        )
    }

    /**
     * Three stacked boxes each span 12 units: y 6–18, 18–30 and 30–42. The dots at y 24 and 36 are
     * 0.02-unit squares that show only because the 4-unit stroke around them draws about a 4-unit
     * square. The y 12 dot is instead a filled ring of rectangles around (13.01,12.01) with the
     * stroke off, giving about the same square.
     */
    val iconStorage: ImageVector by lazy {
        arcoIcon(
            "IconStorage",
            ArcoPathSpec("M7 18H41V30H7V18Z"),
            ArcoPathSpec("M40 6H8C7.44772 6 7 6.44772 7 7V18H41V7C41 6.44772 40.5523 6 40 6Z"),
            ArcoPathSpec("M7 30H41V41C41 41.5523 40.5523 42 40 42H8C7.44772 42 7 41.5523 7 41V30Z"),
            ArcoPathSpec("M13.02 36H13V36.02H13.02V36Z"),
            ArcoPathSpec(
                "M13 12V10H11V12H13ZM13.02 12H15.02V10H13.02V12ZM13.02 12.02V14.02H15.02V12.02H13.02ZM13 12.02H11V14.02H13V12.02ZM13 14H13.02V10H13V14ZM11.02 12V12.02H15.02V12H11.02ZM13.02 10.02H13V14.02H13.02V10.02ZM15 12.02V12H11V12.02H15Z",
                true,
                false,
                0f,
            ),
            ArcoPathSpec("M13.02 24H13V24.02H13.02V24Z")
        )
    }

    /**
     * The body's top edge is at y 29, and its bottom is at y 41. The head is a radius-8 circle at
     * (24,15), drawn as two arcs for the same reason as in iconSchedule.
     */
    val iconUser: ImageVector by lazy {
        arcoIcon(
            "IconUser",
            ArcoPathSpec("M7 37C7 32.0294 11.0294 29 16 29H32C36.9706 29 41 32.0294 41 37V40C41 40.5523 40.5523 41 40 41H8C7.44772 41 7 40.5523 7 40V37Z"),
            ArcoPathSpec("M16 15 A8 8 0 1 0 32 15 A8 8 0 1 0 16 15 Z")
        )
    }

    /**
     * The head is a radius-7 circle at (24,14). The plus sign is centred at (36,35) with 8-unit
     * arms, so it spans 16 units on each axis.
     */
    val iconUserAdd: ImageVector by lazy {
        arcoIcon(
            "IconUserAdd",
            ArcoPathSpec(
                "M25 27H17C11.4772 27 7 31.4772 7 37V41H25M36 27V35M36 35V43M36 35H44M36 35H28M31 14C31 17.866 27.866 21 24 21C20.134 21 17 17.866 17 14C17 10.134 20.134 7 24 7C27.866 7 31 10.134 31 14Z"
            )
        )
    }

    /**
     * There are four 13-unit squares with 8-unit gaps between them (x and y 20 to 28). The round
     * join softens each square's four corners, including the one closed by Z.
     */
    val iconApps: ImageVector by lazy {
        arcoIcon(
            "IconApps",
            ArcoPathSpec("M7 7 H20 V20 H7 Z", strokeLineJoin = StrokeJoin.Round),
            ArcoPathSpec("M28 7 H41 V20 H28 Z", strokeLineJoin = StrokeJoin.Round),
            ArcoPathSpec("M7 28 H20 V41 H7 Z", strokeLineJoin = StrokeJoin.Round),
            ArcoPathSpec("M28 28 H41 V41 H28 Z", strokeLineJoin = StrokeJoin.Round)
        )
    }

    /**
     * Three radius-4 circles sit at (15,10), (34,10) and (15,38). In the fourth spec, trunk
     * segments from y 15 and from y 33.5 both end at (15,30), where a curve leaves for (34,15).
     */
    val iconBranch: ImageVector by lazy {
        arcoIcon(
            "IconBranch",
            ArcoPathSpec("M19 10C19 12.2091 17.2091 14 15 14C12.7909 14 11 12.2091 11 10C11 7.79086 12.7909 6 15 6C17.2091 6 19 7.79086 19 10Z"),
            ArcoPathSpec("M38 10C38 12.2091 36.2091 14 34 14C31.7909 14 30 12.2091 30 10C30 7.79086 31.7909 6 34 6C36.2091 6 38 7.79086 38 10Z"),
            ArcoPathSpec("M19 38C19 40.2091 17.2091 42 15 42C12.7909 42 11 40.2091 11 38C11 35.7909 12.7909 34 15 34C17.2091 34 19 35.7909 19 38Z"),
            ArcoPathSpec("M15 15V30M15 33.5V30M15 30C15 25 34 23 34 15")
        )
    }

    /**
     * The bubble's top is a radius-17 half circle around (24,24), and its bottom-left corner at
     * (7,41) is square. The text lines are 18 and 9 units long.
     */
    val iconMessage: ImageVector by lazy {
        arcoIcon(
            "IconMessage",
            ArcoPathSpec(
                "M15 20H33M15 29H24M7 41H24.6296C33.6707 41 41 33.6707 41 24.6296V24C41 14.6112 33.3888 7 24 7C14.6112 7 7 14.6112 7 24V41Z"
            )
        )
    }

    /**
     * The bell is 26 units wide, from x 11 to 37, and its dome has radius 13 with the top at y 9.
     * A 5-unit stem rises to y 4, a 36-unit base runs along y 35, and a 14-unit bar sits at y 42.
     */
    val iconNotification: ImageVector by lazy {
        arcoIcon(
            "IconNotification",
            ArcoPathSpec(
                "M24 9C31.1797 9 37 14.8203 37 22V35H11V22C11 14.8203 16.8203 9 24 9ZM24 9L24 4M6 35H42M17 42H31"
            )
        )
    }

    /**
     * The gear outline fits within 6 to 42 on both axes. The second spec is a separate radius-6
     * circle at (24,24).
     */
    val iconSettings: ImageVector by lazy {
        arcoIcon(
            "IconSettings",
            ArcoPathSpec(
                "M18.7967 6.73236C18.917 6.29954 19.311 6 19.7602 6H28.2401C28.6893 6 29.0834 6.29954 29.2036 6.73236L30.489 11.3599C30.6349 11.8852 31.1747 12.1968 31.7025 12.0605L36.3531 10.8599C36.788 10.7476 37.2445 10.9391 37.4691 11.3281L41.709 18.6719C41.9336 19.0609 41.8712 19.552 41.5565 19.8725L38.1917 23.2994C37.8098 23.6884 37.8098 24.3116 38.1917 24.7006L41.5565 28.1275C41.8712 28.4481 41.9336 28.9391 41.709 29.3281L37.4691 36.6719C37.2445 37.0609 36.788 37.2524 36.3531 37.1401L31.7025 35.9395C31.1747 35.8032 30.6349 36.1148 30.489 36.6401L29.2036 41.2676C29.0834 41.7005 28.6893 42 28.2401 42H19.7602C19.311 42 18.917 41.7005 18.7967 41.2676L17.5114 36.6403C17.3654 36.115 16.8257 35.8034 16.2979 35.9397L11.6481 37.1401C11.2131 37.2524 10.7567 37.0609 10.5321 36.6719L6.29215 29.3281C6.06755 28.9391 6.12991 28.4481 6.44463 28.1275L9.80941 24.7006C10.1914 24.3116 10.1914 23.6884 9.80941 23.2994L6.44464 19.8725C6.12992 19.552 6.06755 19.0609 6.29216 18.6719L10.5321 11.3281C10.7567 10.9391 11.2131 10.7476 11.6481 10.8599L16.2979 12.0603C16.8257 12.1966 17.3654 11.885 17.5114 11.3597L18.7967 6.73236Z"
            ),
            ArcoPathSpec(
                "M30.0002 24C30.0002 27.3137 27.3139 30 24.0002 30C20.6864 30 18.0002 27.3137 18.0002 24C18.0002 20.6863 20.6864 18 24.0002 18C27.3139 18 30.0002 20.6863 30.0002 24Z"
            )
        )
    }

    /**
     * The body spans x 7–41 and y 21–41, with radius-1 arc corners. The shackle rises from y 21 to
     * a top at y 6, which is a radius-9 curve around (24,15). The keyhole is an 8-unit bar at x
     * 24.
     */
    val iconLock: ImageVector by lazy {
        arcoIcon(
            "IconLock",
            ArcoPathSpec("M8 21 H40 A1 1 0 0 1 41 22 V40 A1 1 0 0 1 40 41 H8 A1 1 0 0 1 7 40 V22 A1 1 0 0 1 8 21 Z"),
            ArcoPathSpec("M15 21V15C15 10.0294 19.0294 6 24 6V6C28.9706 6 33 10.0294 33 15V15V21"),
            ArcoPathSpec("M24 35V27")
        )
    }

    /**
     * The first path already outlines the button as a radius-2 circle at (24,33). The second spec
     * fills that same circle with the stroke off, so the button shows solid inside a 30×36-unit
     * frame.
     */
    val iconMobile: ImageVector by lazy {
        arcoIcon(
            "IconMobile",
            ArcoPathSpec("M17 14L31 14M37.125 42H10.875C9.83947 42 9 41.1046 9 40V8C9 6.89543 9.83947 6 10.875 6H37.125C38.1605 6 39 6.89543 39 8V40C39 41.1046 38.1605 42 37.125 42ZM22 33C22 31.8954 22.8954 31 24 31C25.1046 31 26 31.8954 26 33C26 34.1046 25.1046 35 24 35C22.8954 35 22 34.1046 22 33Z"),
            ArcoPathSpec("M22 33 A2 2 0 1 0 26 33 A2 2 0 1 0 22 33 Z", true, false, 0f)
        )
    }

    /**
     * The lid box spans y 14.04–24.04 and x 7–41. The lower box spans y 24.04–41.04 and x 10–38.
     * The bow's two loops meet the lid between x 23.16 and 25.4.
     */
    val iconGift: ImageVector by lazy {
        arcoIcon(
            "IconGift",
            ArcoPathSpec(
                "M13.4497 14.0434H8C7.44772 14.0434 7 14.4911 7 15.0434V23.0434C7 23.5957 7.44772 24.0434 8 24.0434H40C40.5523 24.0434 41 23.5957 41 23.0434V15.0434C41 14.4911 40.5523 14.0434 40 14.0434H35.1067M13.4497 14.0434C12.414 11.2096 12.8345 8.44349 14.6317 7.40584C16.7841 6.1632 20.0959 7.86997 22.0288 11.218C22.5677 12.1514 22.9426 13.1138 23.1563 14.0434M13.4497 14.0434H23.1563M23.1563 14.0434H25.4001M25.4001 14.0434C25.6138 13.1138 25.9887 12.1514 26.5275 11.218C28.4605 7.86997 31.7723 6.1632 33.9247 7.40584C35.7219 8.44349 36.1424 11.2096 35.1067 14.0434M25.4001 14.0434H35.1067M10 26.0434C10 24.9388 10.8954 24.0434 12 24.0434H36C37.1046 24.0434 38 24.9388 38 26.0434V39.0434C38 40.148 37.1046 41.0434 36 41.0434H12C10.8954 41.0434 10 40.148 10 39.0434V26.0434Z"
            )
        )
    }

    /**
     * The cup's sides stand at x 13 and 35 from y 7 to 22, and its bottom is a radius-11 curve
     * around (24,22). The handles reach out to x 7 and 41. The stem runs from y 33 to 41 onto a
     * 24-unit base.
     */
    val iconTrophy: ImageVector by lazy {
        arcoIcon(
            "IconTrophy",
            ArcoPathSpec(
                "M24 33C17.9249 33 13 28.0751 13 22M24 33C30.0751 33 35 28.0751 35 22M24 33V41M13 22V7H35V22M13 22V9H7V16C7 19.3137 9.68629 22 13 22ZM35 22V9H41V16C41 19.3137 38.3137 22 35 22ZM12 41H36"
            )
        )
    }

    /**
     * The star is a single closed outline, and every one of its corners is rounded by a short
     * cubic curve rather than meeting at a sharp vertex.
     */
    val iconStar: ImageVector by lazy {
        arcoIcon(
            "IconStar",
            ArcoPathSpec(
                "M22.5516 6.90849C22.735 6.53687 23.265 6.53687 23.4484 6.90849L28.4676 17.0786C28.5405 17.2262 28.6812 17.3285 28.8441 17.3521L40.0675 18.983C40.4776 19.0426 40.6414 19.5466 40.3446 19.8358L32.2233 27.7522C32.1054 27.867 32.0517 28.0325 32.0795 28.1947L33.9967 39.3728C34.0667 39.7812 33.638 40.0927 33.2712 39.8999L23.2327 34.6223C23.087 34.5457 22.913 34.5457 22.7673 34.6223L12.7288 39.8999C12.362 40.0927 11.9333 39.7812 12.0033 39.3728L13.9205 28.1947C13.9483 28.0325 13.8946 27.867 13.7767 27.7522L5.6554 19.8358C5.35864 19.5466 5.5224 19.0426 5.93251 18.983L17.1559 17.3521C17.3188 17.3285 17.4595 17.2262 17.5324 17.0786L22.5516 6.90849Z"
            )
        )
    }

    /**
     * A radius-17 ring around (24,24) is left open at the top between x 15.5 and 32.5. The bar
     * from y 5 to 27 passes through that gap.
     */
    val iconPoweroff: ImageVector by lazy {
        arcoIcon(
            "IconPoweroff",
            ArcoPathSpec(
                "M15.5 9.2743C10.4187 12.2137 7 17.7076 7 24C7 33.3888 14.6112 41 24 41C33.3888 41 41 33.3888 41 24C41 17.7076 37.5813 12.2137 32.5 9.2743M24 5V27"
            )
        )
    }

    /**
     * The two legs meet at (19.05,33.68). Both run at 45 degrees, so the long leg is 22.63·√2 ≈ 32
     * units and the short leg is 12.73·√2 ≈ 18 units.
     */
    val iconCheck: ImageVector by lazy {
        arcoIcon(
            "IconCheck",
            ArcoPathSpec("M41.6776 11.0503L19.0502 33.6777L6.32227 20.9498")
        )
    }

    /**
     * The check runs from (15,22) through (22,29) to (33.5,17.5). It sits in the same one-path
     * spec as the radius-18 circle, so both share one stroke.
     */
    val iconCheckCircle: ImageVector by lazy {
        arcoIcon(
            "IconCheckCircle",
            ArcoPathSpec(
                "M15 22L22 29L33.5 17.5M42 24C42 33.9411 33.9411 42 24 42C14.0589 42 6 33.9411 6 24C6 14.0589 14.0589 6 24 6C33.9411 6 42 14.0589 42 24Z"
            )
        )
    }

    /**
     * A 14-unit bar runs from y 14 to 28, and a 4-unit stroke runs from y 30 to 34, all inside a
     * radius-18 circle at (24,24).
     */
    val iconExclamationCircle: ImageVector by lazy {
        arcoIcon(
            "IconExclamationCircle",
            ArcoPathSpec(
                "M24 27.9999L24 13.9999M24 29.9999L24 33.9999M6 24C6 14.0589 14.0589 6 24 6C33.9411 6 42 14.0589 42 24C42 33.9411 33.9411 42 24 42C14.0589 42 6 33.9411 6 24Z"
            )
        )
    }

    /**
     * This is the reverse of iconExclamationCircle: the short 4-unit stroke (y 14–18) is on top,
     * and the 14-unit bar (y 20–34) is below.
     */
    val iconInfoCircle: ImageVector by lazy {
        arcoIcon(
            "IconInfoCircle",
            ArcoPathSpec(
                "M24 20.0001V34.0001M24 18.0001V14.0001M42 24C42 33.9411 33.9411 42 24 42C14.0589 42 6 33.9411 6 24C6 14.0589 14.0589 6 24 6C33.9411 6 42 14.0589 42 24Z"
            )
        )
    }

    /**
     * The circle and the hook are separate specs with the same default stroke. The hook's dot is a
     * 4-unit segment from y 31 to 35.
     */
    val iconQuestionCircle: ImageVector by lazy {
        arcoIcon(
            "IconQuestionCircle",
            ArcoPathSpec("M42 24C42 33.9411 33.9411 42 24 42C14.0589 42 6 33.9411 6 24C6 14.0589 14.0589 6 24 6C33.9411 6 42 14.0589 42 24Z"),
            ArcoPathSpec("M24.0064 31V35.0078M24.0064 29L24 28C24 25 27 24 28.7794 21.5977C30.5588 19.1954 28.2889 15 23.9881 15C19.9742 15 18.6059 17.5481 18.5996 19.5137V19.9786")
        )
    }

    /**
     * The bolt runs from y 5.2 to 42.8. It jogs out to x 38.78 at y 21 and to x 9.22 at y 27, and
     * both jogs are 6 units apart vertically.
     */
    val iconThunderbolt: ImageVector by lazy {
        arcoIcon(
            "IconThunderbolt",
            ArcoPathSpec(
                "M27.8243 5.20342C27.8849 5.1333 28 5.17613 28 5.26878L28 21L38.7815 21C38.8671 21 38.9131 21.1006 38.8572 21.1654L20.1757 42.7966C20.1151 42.8667 20 42.8239 20 42.7312L20 27L9.2185 27C9.13289 27 9.08687 26.8994 9.14282 26.8347L27.8243 5.20342Z"
            )
        )
    }

    /**
     * Two radius-4 note heads sit at (11,37) and (37,37). Their stems rise to y 18.5 and 16.5, and
     * a beam from (15,18.5) to (41,16.5) joins them.
     */
    val iconMusic: ImageVector by lazy {
        arcoIcon(
            "IconMusic",
            ArcoPathSpec(
                "M15 37C15 34.7909 13.2091 33 11 33C8.79086 33 7 34.7909 7 37C7 39.2091 8.79086 41 11 41C13.2091 41 15 39.2091 15 37ZM15 37V18.5M41 37C41 34.7909 39.2091 33 37 33C34.7909 33 33 34.7909 33 37C33 39.2091 34.7909 41 37 41C39.2091 41 41 39.2091 41 37ZM41 37V16.5M15 18.5V9.92603C15 9.40349 15.4023 8.96905 15.9233 8.92898L39.9233 7.08282C40.5041 7.03815 41 7.49737 41 8.07988V16.5M15 18.5L41 16.5"
            )
        )
    }

    /**
     * The body is 27×26 units, from (6,11) to (33,37). The lens trapezoid extends to x 43, and a
     * 6-unit mark sits at y 19.
     */
    val iconVideoCamera: ImageVector by lazy {
        arcoIcon(
            "IconVideoCamera",
            ArcoPathSpec(
                "M33 18V24V30M33 18V12C33 11.4477 32.5523 11 32 11H7C6.44771 11 6 11.4477 6 12V36C6 36.5523 6.44772 37 7 37H32C32.5523 37 33 36.5523 33 36V30M33 18L41.7127 15.3862C42.3543 15.1937 43 15.6742 43 16.344V31.656C43 32.3258 42.3543 32.8063 41.7127 32.6138L33 30M11 19H17"
            )
        )
    }

    /**
     * The radius-18 circle keeps the default join. The triangle (19,17), (19,31), (31,24) uses a
     * round join, which softens its three corners.
     */
    val iconPlayCircle: ImageVector by lazy {
        arcoIcon(
            "IconPlayCircle",
            ArcoPathSpec("M24 42C33.9411 42 42 33.9411 42 24C42 14.0589 33.9411 6 24 6C14.0589 6 6 14.0589 6 24C6 33.9411 14.0589 42 24 42Z"),
            ArcoPathSpec("M19 17V31L31 24L19 17Z", strokeLineJoin = StrokeJoin.Round)
        )
    }

    /**
     * The continent lines and the radius-18 outline circle share one spec, so they are drawn with
     * one stroke width and join.
     */
    val iconPublic: ImageVector by lazy {
        arcoIcon(
            "IconPublic",
            ArcoPathSpec("M15 21.5L6.70353 19M15 21.5L19.6833 26.6517C19.8839 26.8723 19.9755 27.1709 19.9333 27.466L18 40.9758L28.9181 24.859C29.2359 24.3898 29.1008 23.7505 28.6202 23.4501L21.5 19L15 21.5ZM15 21.5L21.0619 14.5055C21.327 14.1996 21.3816 13.764 21.2 13.4021L18 7.02423M42 24C42 33.9411 33.9411 42 24 42C14.0589 42 6 33.9411 6 24C6 14.0589 14.0589 6 24 6C33.9411 6 42 14.0589 42 24Z")
        )
    }

    /**
     * The shoulders span x 6 to 42, and the body narrows to x 11–37 down to y 41. The collar is a
     * curve between x 17.94 and 30.06 that dips to y 9.06.
     */
    val iconSkin: ImageVector by lazy {
        arcoIcon(
            "IconSkin",
            ArcoPathSpec(
                "M17.9365 6H7C6.44772 6 6 6.44771 6 7V24.5588C6 25.1111 6.44772 25.5588 7 25.5588H11V40C11 40.5523 11.4477 41 12 41H36C36.5523 41 37 40.5523 37 40V25.5588H41C41.5523 25.5588 42 25.1111 42 24.5588V7C42 6.44772 41.5523 6 41 6H30.0635C28.8532 7.23077 26.591 9.05882 24 9.05882C21.409 9.05882 19.1468 7.23077 17.9365 6Z"
            )
        )
    }

    /**
     * The round join applies to the whole book. The spine runs at x 24 from y 13 to 40.5, and each
     * of the six page lines is about 7.4 units long.
     */
    val iconBook: ImageVector by lazy {
        arcoIcon(
            "IconBook",
            ArcoPathSpec(
                "M24 13L7 7V35L24 41L41 35V7L24 13ZM24 13V40.5M29 18L36 15.5M29 25L36 22.5M29 32L36 29.5M19 18L12 15.5M19 25L12 22.5M19 32L12 29.5",
                strokeLineJoin = StrokeJoin.Round,
            )
        )
    }
}
