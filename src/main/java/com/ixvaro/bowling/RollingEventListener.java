/*
 * Callbacks for a rolling ball's start, stop and collision events.
 */
package com.ixvaro.bowling;

interface RollingEventListener {
  void onRollingStart();
  void onRollingStop();
  void onCollision();
}
