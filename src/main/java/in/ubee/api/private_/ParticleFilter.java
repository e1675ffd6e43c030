/*
 * Tracks the device position as a cloud of weighted particles, with every update running as a task
 * on its own background worker. updateWithBitmap reseeds 1000 particles around a wifi fix, loading
 * the floor map when the retail changed. updateWithWifi drops particles that stay far from
 * successive fixes and adds 200 new ones. moveParticles resamples to about 1000 and shifts each
 * particle by a step vector, discarding moves between different floor-map cells. After each
 * update, estimatePosition averages the heaviest particles and hands the result to RealTimeLocator
 * as its movement target.
 */
package in.ubee.api.private_;

import android.content.Context;
import android.util.Log;

import in.ubee.api.UbeeClient;
import in.ubee.communication.exception.NetworkException;
import in.ubee.models.RetailMap;
import in.ubee.resources.exception.UbeeException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParserException;

public class ParticleFilter implements Iterable<Particle> {
	/**
	 * π times this factor is the golden angle, about 2.40 radians.
	 */
	private static final double GOLDEN_ANGLE_FACTOR = 3 - Math.sqrt(5);//the particle's spwan algorithm uses derivation from "sunflower seeds" to represent a circle area.

	private BackgroundWorker worker;

	private MapProperties mapProperties;//particle's filter floorMap properties
	private FloorMap floorMap;
	private List<Particle> particles;
    private Context context;
    private RealTimeLocator locator;

	public ParticleFilter(MapProperties properties, Context context, RealTimeLocator locator) {
		particles = new Vector<Particle>();
        mapProperties = properties;
        this.locator = locator;
		worker = new BackgroundWorker("Particle Filter Handler", this.locator);
        floorMap = new FloorMap(context);
        this.context = context;
	}

	public void setParticles(List<Particle> particles) {
		this.particles = particles;
	}

	@Override
	public Iterator<Particle> iterator() {
		return particles.iterator();
	}

	/**
	 * Spawn more particles over a given area 
	 * 
	 * @param center		particle's cell center position
	 * @param radiusCm		area radius representation
	 * @param weight		weight per each particle 
	 * @param stepCount		step count per each particle
	 * @param desiredCount	number of particles to spawn
	 * @return 				number of particles actually spawned
	 */
    public int spawnParticles(Position3D center,double radiusCm, int weight, int stepCount, int desiredCount, List<Particle> destination, boolean needTransitionTest) {
        // Counting from the destination's size before the loop makes the return value the number
        // actually accepted, which falls below desiredCount when the transition test rejects
        // points.
        int prevSize = destination.size();

		for (double index = 0; index < desiredCount; index++) {
			// The radius grows with the square root of the index, so equal areas receive equal
			// counts. With desiredCount 1000, index 0 sits on the center and index 250 sits at
			// half the radius.
			double r = radiusCm * Math.sqrt(index / desiredCount);
			double theta = Math.PI * index * GOLDEN_ANGLE_FACTOR;

			float x = (float) (center.getX() + r * Math.cos(theta));
			float y = (float) (center.getY() + r * Math.sin(theta));
			int floor = center.getFloor();
			Position3D position = new Position3D(x, y, floor);
			Particle particle = new Particle(position, weight, stepCount);
            if (needTransitionTest) {
                int startCell = FloorMap.UNKNOWN_CELL;
                int endCell =  FloorMap.UNKNOWN_CELL;;
                // Without a loaded floor map, both cells stay unknown and canTransition accepts
                // every point.
                if(floorMap.isLoaded ()) {
                    startCell = floorMap.getCell(center.getX(), center.getY());
                    endCell = floorMap.getCell(particle.getPosition().getX(), particle.getPosition().getY());
                }
                if (canTransition(startCell, endCell))
                    destination.add(particle);
            } else
                destination.add(particle);
        }

        return destination.size() - prevSize;
    }

	public void setMapProperties(final MapProperties mapProperties) {                   
        worker.post(new Runnable() {
            public void run() {
                ParticleFilter.this.mapProperties = mapProperties;
            }
        });
	}

	public void updateWithBitmap(final Position3D position,
			final double precisionCm, final String retailId, final boolean retailChanged) {
		worker.post(new Runnable() {
			public void run() {
                double accuracy = 0.0;
				try {
					if (retailChanged)
						loadFloorMap(retailId, position.getFloor());
					particles.clear();
                    // The spread never falls below 25 times the map scale; with scale 4 and
                    // precision 50, the radius is 100.
                    accuracy = Math.max(precisionCm, mapProperties.scaleByMapScale(25));
					spawnParticles(position, accuracy,1, 0, 1000, particles, false);
					estimatePosition();
				} catch (Exception e) {
					if(DebugFlags.isDebugEnabled()) Log.w("ParticleFilter", "Bitmap loading error");
                    // Errors in the task are handed to the locator rather than thrown, so the
                    // worker keeps taking tasks only as far as BackgroundWorker allows.
                    locator.uncaughtException(Thread.currentThread(), e);
				}
			}
		});		
	}

    private void loadFloorMap(String retailId, int floor) throws NetworkException, UbeeException, XmlPullParserException, IOException {
        // Uses the first map whose floor matches; if none matches, the previously loaded floor map
        // stays in use.
        for(RetailMap retailMap : mapProperties.getRetailMaps()) {
            if(retailMap.getFloor() == floor) {
                UbeeClient client = UbeeClient.getInstance(context);
                FloorData floorData = FloorParser.parse(client.requestMapImage(retailId, retailMap.getId(), retailMap.getVersion(), true));
                floorMap.load(floorData);
                break;
            }
        }
    }

	public void updateWithWifi(final Position3D position, final double precisionCm) {
		worker.post(new Runnable() {
			public void run() {
                double accuracy = 0.0;
				try {
					//Update particle's step count
					for (Particle particle : particles) {
						// A particle beyond the threshold on two consecutive wifi updates reaches
						// a step count of 2 and is dropped by the filter below; coming close once
						// resets the count.
						if (particle.getPosition().distanceSquared(position.getX(),
								position.getY(), (float) mapProperties.getMapScale()) > 625) {//25*25
							particle.incrementStepCount();
						} else {
							particle.setStepCount(0);
						}
					}

					List<Particle> filtered = new ArrayList<Particle>();
					for (Particle particle : particles) {
						int stepCount = particle.getStepCount();
						if (stepCount < 2)
							filtered.add(particle);
					}
					setParticles(filtered);
					// Caps the survivors at the 800 closest to the fix before the 200 new ones are
					// added, keeping the cloud near 1000.
					if (particles.size() > 800) {
						particles = selectClosest(particles, position
								.getX(), position.getY(), position.getFloor());
					}

                    accuracy = Math.max(precisionCm, mapProperties.scaleByMapScale(25));
					spawnParticles(position,  accuracy, 1, 0, 200, particles, false);
					estimatePosition();
				} catch (Exception e) {
					if(DebugFlags.isDebugEnabled()) Log.w("ParticleFilter", "Error While Updating Particle Filter With Wifi");
                    locator.uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	/**
	 * 
	 * @param newCount number of particle after resampling
	 */
	private List<Particle> resample(int newCount) {
		List<Particle> resampled = new ArrayList<Particle>();
        // newCount becomes the number of extra particles. Each parent gets a share of that number
        // proportional to its weight, rounded up by integer ceiling division, plus one more copy.
        // The copies lie within one scaled unit and carry weight − 1. Subtracting each share and
        // weight as the loop goes keeps rounding from overshooting. Example: weights 3 and 1 with
        // newCount 1000 give 998 extra; the first parent gets (2994+3)/4 = 749 plus one, and the
        // second gets 249 plus one, so exactly 1000 copies are spawned before rejections.
        newCount = newCount - particles.size();
		int weightSum = 0;
		for (int i = 0; i < particles.size(); i++)
			weightSum = weightSum + particles.get(i).getWeight();
		for (Particle particle : particles) {
			int particleCount = (particle.getWeight() * newCount + weightSum - 1)
					/ weightSum;

			int particlesCreated = spawnParticles(particle.getPosition(),
                    mapProperties.scaleByMapScale(1),
					particle.getWeight() - 1, particle.getStepCount(),
					particleCount + 1, resampled, true);
			if (particlesCreated > 0)
				resampled.get(resampled.size() - particlesCreated).incrementWeight();

			newCount = newCount - particleCount;
			weightSum = weightSum - particle.getWeight();
		}
		return resampled;
	}

	private List<Particle> selectClosest(List<Particle> particles, final float x, final float y,
			final int floor) {
		/* Sorts the particles by distance and returns the 800 closest */
		Collections.sort(particles, new Comparator() {
			public int compare (Object o1, Object o2) {
				return compareParticles((Particle) o1, (Particle) o2);
			}

			public int compareParticles(Particle p1, Particle p2) {
				double dist1 = p1.getPosition().distanceSquared(x, y,
						(float) mapProperties.getMapScale());
				double dist2 = p2.getPosition().distanceSquared(x, y,
						(float) mapProperties.getMapScale());
				return dist1 < dist2 ? -1 : dist1 > dist2 ? 1 : 0;
			}
		});
		// Reached only with more than 800 particles, so the bounds hold; subList returns a view of
		// the sorted list, not a copy.
		return particles.subList(0, 800);
	}

	public void moveParticles(final Vector2 movement) {
		worker.post(new Runnable() {
			public void run() {
				try {
					// Resampling happens before the move, so each step starts from about 1000
					// particles concentrated around the heavier ones.
					particles = resample(1000);
					List<Particle> movedParticles = new Vector<Particle>();
					for (Particle particle : particles) {
						Position3D position = new Position3D(particle.getPosition().getX(),
								particle.getPosition().getY(), particle.getPosition().getFloor());
						position = position.translate(movement);
						Particle tempParticle = new Particle(position,
								particle.getWeight() + 1, particle.getStepCount());
						int oldCell = floorMap.getCell(particle.getPosition().getX(), particle.getPosition().getY());
						int newCell = floorMap.getCell(tempParticle.getPosition().getX(), tempParticle.getPosition().getY());

						if (canTransition(oldCell, newCell))
							movedParticles.add(tempParticle);
					}
					setParticles(movedParticles);
					estimatePosition();
				} catch (Exception e) {					
					if(DebugFlags.isDebugEnabled()) Log.w("ParticleFilter", "Error while moving particle's system");
                    locator.uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}
	
	
	/**
	 * A move is allowed within one cell, or whenever either end is unknown. A move between two
	 * different known cells is refused, and so is one from 0 to 0. Example: 3→3 passes, 3→5 fails,
	 * 0→0 fails.
	 */
	private boolean canTransition(int fromCell, int toCell) {
		if(fromCell == 0 && toCell == 0)
			return false;//reject transition between non-walkable place(cell == 0)

		return fromCell == toCell || fromCell == FloorMap.UNKNOWN_CELL || toCell == FloorMap.UNKNOWN_CELL;
	}
	
	public void copyParticles() {		
		List<Particle> particles = new ArrayList<Particle>();
		for (Particle p : this.particles) {
			particles.add(p.copy());
		}
	}

	public void sortByWeight(List<Particle> particles) {
		Collections.sort(particles, new Comparator() {
			public int compare(Object o1, Object o2) {
				return compareParticles((Particle) o1, (Particle) o2);
			}

			public int compareParticles(Particle p1, Particle p2) {
				// Sort by weight in decreasing order
				return p1.getWeight() < p2.getWeight() ? 1 : p1.getWeight() > p2.getWeight() ? -1 : 0;
			}
		});
	}

	/**
	 * Estimate the device location according to the particle filter
	 */
	private void estimatePosition() {
		// Takes the floor of the heaviest particle and averages x and y over every particle tied
		// for the top weight. With weights 5, 5, 4, the loop stops at i = 2 and the first two are
		// averaged. An empty list is skipped, so the division by i never sees zero.
		if (particles.size() != 0) {
			sortByWeight(particles);
			Position3D position = new Position3D(0, 0, particles.get(0).getPosition().getFloor());
			int i;
			for (i = 0; i < particles.size(); i++)
				if (particles.get(i).getWeight() == particles.get(0).getWeight()) {
					position.setX(position.getX() + particles.get(i).getPosition().getX());
					position.setY(position.getY() + particles.get(i).getPosition().getY());
				} else
					break;
			position.setX(position.getX() / i);
			position.setY(position.getY() / i);
            // The average becomes the locator's new movement target, which its thread approaches
            // in bounded steps.
            locator.resetMovementOrigin(position);
			//Make a copy of the sorted list
			copyParticles();
		}
	}

    public void stopWorker() {
        if (worker != null)
            worker.quit();
    }

    public void startWorker() {
        worker.start();
    }
}
