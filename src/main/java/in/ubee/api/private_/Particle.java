/*
 * One hypothesis of the particle filter. It holds a floor position, an integer weight that grows
 * each time the particle survives a move, and a count of consecutive wifi updates that found it
 * far from the fix. copy duplicates the position, so the clone can be moved on its own.
 */
package in.ubee.api.private_;

public class Particle {
	private int weight;
	private Position3D position;
	private int stepCount;

	Particle(Position3D position, int weight, int stepCount) {
		setPosition(position);
        this.setWeight(weight);
		this.setStepCount(stepCount);
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public void incrementWeight() {
		this.weight++;
	}

	public Position3D getPosition() {
		return position;
	}

	public void setPosition(Position3D position) {
		this.position = position;
	}

	public Particle copy() {
		return new Particle(new Position3D(getPosition().getX(), getPosition().getY(), getPosition().getFloor()),
				getWeight(), getStepCount());
	}

	public int getStepCount() {
		return stepCount;
	}

	public void setStepCount(int stepCount) {
		this.stepCount = stepCount;
	}

	public void incrementStepCount() {
		this.stepCount++;
	}
}
