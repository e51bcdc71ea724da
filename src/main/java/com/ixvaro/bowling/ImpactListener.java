package com.ixvaro.bowling;

/**
 * Interface to be implemented by object currently measuring speed
 *
 */
public interface ImpactListener {
	/**
	 * The speed passed here is what getImpactSpeed returns to the measuring object.
	 */
	void setImpactSpeed(int speed);
	int getImpactSpeed();
	void setCollisionType(int type);
}
