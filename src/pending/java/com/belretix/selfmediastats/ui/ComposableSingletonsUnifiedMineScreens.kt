/*
 * Holds one shared instance per composable body used by the unified mine screens, so each body is
 * built once and reused rather than created on every call. Each property hands
 * composableLambdaInstance a fixed integer group key and a stateless object whose invoke holds the
 * UI code. It then casts the result to the FunctionN shape its call site expects, and the
 * file-level suppression covers those unchecked casts. The same key is the first argument of
 * traceEventStart inside the matching body, which ties a trace entry back to its property.
 */
@file:Suppress("UNUSED_PARAMETER", "UNCHECKED_CAST", "FunctionName", "ClassName", "ObjectPropertyName", "KotlinRedundantDiagnosticSuppress")

package com.belretix.selfmediastats.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Each property wraps one lambda body as a composable lambda under its Compose group key.
object `ComposableSingletons$UnifiedMineScreensKt` {
  /**
   * Property numbers do not follow object numbers: lambda_1 wraps UnifiedMineScreensLambda1, but
   * lambda_2 wraps Lambda10 and lambda_10 wraps Lambda2, so find a body by the object named in the
   * call, not by the property's suffix.
   */
  internal val lambda_1: Function3<ColumnScope, Composer, Int, Unit> =
    composableLambdaInstance(712844716, false, UnifiedMineScreensLambda1) as Function3<ColumnScope, Composer, Int, Unit>

  internal val lambda_2: Function3<LazyItemScope, Composer, Int, Unit> =
    composableLambdaInstance(2030467501, false, UnifiedMineScreensLambda10) as Function3<LazyItemScope, Composer, Int, Unit>

  internal val lambda_3: Function3<ColumnScope, Composer, Int, Unit> =
    composableLambdaInstance(-1534381280, false, UnifiedMineScreensLambda11) as Function3<ColumnScope, Composer, Int, Unit>

  internal val lambda_4: Function3<LazyItemScope, Composer, Int, Unit> =
    composableLambdaInstance(-1100918610, false, UnifiedMineScreensLambda12) as Function3<LazyItemScope, Composer, Int, Unit>

  internal val lambda_5: Function3<RowScope, Composer, Int, Unit> =
    composableLambdaInstance(200832927, false, UnifiedMineScreensLambda13) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_6: Function3<LazyItemScope, Composer, Int, Unit> =
    composableLambdaInstance(-1446962585, false, UnifiedMineScreensLambda14) as Function3<LazyItemScope, Composer, Int, Unit>

  /**
   * lambda_7 and lambda_8 take no receiver scope, so they are Function2 of only the Composer and
   * the changed flags.
   */
  internal val lambda_7: Function2<Composer, Int, Unit> =
    composableLambdaInstance(903310542, false, UnifiedMineScreensLambda15) as Function2<Composer, Int, Unit>

  internal val lambda_8: Function2<Composer, Int, Unit> =
    composableLambdaInstance(-327982001, false, UnifiedMineScreensLambda16) as Function2<Composer, Int, Unit>

  internal val lambda_9: Function3<ColumnScope, Composer, Int, Unit> =
    composableLambdaInstance(-548494317, false, UnifiedMineScreensLambda17) as Function3<ColumnScope, Composer, Int, Unit>

  internal val lambda_10: Function3<LazyItemScope, Composer, Int, Unit> =
    composableLambdaInstance(1687308449, false, UnifiedMineScreensLambda2) as Function3<LazyItemScope, Composer, Int, Unit>

  internal val lambda_11: Function3<ColumnScope, Composer, Int, Unit> =
    composableLambdaInstance(-263621560, false, UnifiedMineScreensLambda3) as Function3<ColumnScope, Composer, Int, Unit>

  internal val lambda_12: Function3<ColumnScope, Composer, Int, Unit> =
    composableLambdaInstance(-619188930, false, UnifiedMineScreensLambda4) as Function3<ColumnScope, Composer, Int, Unit>

  /**
   * UnifiedMineScreensLambda5, wrapped here, reads lambda_12 when it runs; both live in this
   * object, so touching any property first initializes all of them in declaration order.
   */
  internal val lambda_13: Function3<LazyItemScope, Composer, Int, Unit> =
    composableLambdaInstance(-934791489, false, UnifiedMineScreensLambda5) as Function3<LazyItemScope, Composer, Int, Unit>

  /**
   * lambda_14 through lambda_17 are four-argument bodies that receive an AnimatedContentScope and
   * the UpdateVisualState to show, and each draws a single field of that state.
   */
  internal val lambda_14: Function4<AnimatedContentScope, UpdateVisualState, Composer, Int, Unit> =
    composableLambdaInstance(-1818086899, false, UnifiedMineScreensLambda6) as Function4<AnimatedContentScope, UpdateVisualState, Composer, Int, Unit>

  internal val lambda_15: Function4<AnimatedContentScope, UpdateVisualState, Composer, Int, Unit> =
    composableLambdaInstance(1806058150, false, UnifiedMineScreensLambda7) as Function4<AnimatedContentScope, UpdateVisualState, Composer, Int, Unit>

  internal val lambda_16: Function4<AnimatedContentScope, UpdateVisualState, Composer, Int, Unit> =
    composableLambdaInstance(-153413328, false, UnifiedMineScreensLambda8) as Function4<AnimatedContentScope, UpdateVisualState, Composer, Int, Unit>

  internal val lambda_17: Function4<AnimatedContentScope, UpdateVisualState, Composer, Int, Unit> =
    composableLambdaInstance(7414284, false, UnifiedMineScreensLambda9) as Function4<AnimatedContentScope, UpdateVisualState, Composer, Int, Unit>
}
